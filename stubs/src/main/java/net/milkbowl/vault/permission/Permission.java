// Stand-in for Vault's Permission with a permissions plug-in behind it: the nodes granted to each player.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class Permission {
	private final Map<String, Set<String>> nodes = new HashMap<>();

	public boolean has(Player player, String node) {
		return nodes.getOrDefault(player.getName(), Set.of()).contains(node);
	}

	public boolean playerAdd(Player player, String node) {
		return nodes.computeIfAbsent(player.getName(), name -> new HashSet<>()).add(node);
	}
}

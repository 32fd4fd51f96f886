/*
 * Plugin entry point that fetches the Vault permission provider on enable. It binds each of the
 * two commands to its own Commands executor, and both share this plugin's config. The config is
 * saved on shutdown.
 */
package com.zenmelio.storminmormon30.eventsmanager;

import java.util.logging.Logger;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.ChatColor;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
    public final Logger logger = Logger.getLogger("Minecraft");
	public String prefix = ChatColor.RED + "[EM] " + ChatColor.WHITE;
	public String noPerm = ChatColor.RED + "[EM] " + ChatColor.WHITE + "You don't have permission (";
	public static Permission perms = null;
	
	public void onEnable() {
		perms = getServer().getServicesManager().getRegistration(Permission.class).getProvider();
		this.getCommand("event").setExecutor(new Commands(this));
		this.getCommand("events").setExecutor(new Commands(this));
	}
	
	public void onDisable() {
		saveConfig();
	}

	/**
	 * Joins args from start onward, putting a space before each one. Start 1 over ["a","b","c"]
	 * gives " b c", and a start at or past the end gives "".
	 */
	public String argsToString(int start, String[] args) {
		StringBuilder buffer = new StringBuilder();
		for (int i = start; i < args.length; i++) {
			buffer.append(' ').append(args[i]);
		}
		return buffer.toString();
	}
}

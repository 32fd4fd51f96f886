// Stand-in for the Bukkit API: an online player; messages and teleports are printed to the console.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private Location location;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return Bukkit.getServer().isOp(name);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public boolean teleport(Location location) {
		System.out.println(name + " teleported to " + location.getWorld().getName() + " "
				+ location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
		this.location = location;
		// Always true here, unlike Bukkit, where a teleport can fail and return false.
		return true;
	}
}

/*
 * Handles the /event and /events chat commands and keeps all event state in the plugin's shared
 * config. Events.list holds the event names, and Events.<name> holds a world, a block position, a
 * description and an attending list. PlayerLocations.<player> holds a return point and the event
 * being attended. Ops create an event at their own position, players join its attending list, and
 * starting it records each online guest's current spot before teleporting them there. Leaving or
 * ending an event reads those return points back, teleports players home and deletes the keys.
 * Event names typed by players are lowercased before use, so names that differ only by case map to
 * the same entry.
 */
package com.zenmelio.storminmormon30.eventsmanager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	/**
	 * Every method reads and writes state through this plugin's config, and uses its prefix and
	 * argsToString.
	 */
	public Main plugin;
	
	public Commands(Main instance) {
		plugin = instance;
	}
	
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) {
		
		// Non-player senders are refused before any branch runs, because the branches cast the
		// sender to Player.
		if(!(sender instanceof Player)) {
			sender.sendMessage(plugin.prefix + "Only players can use this command.");
			return true;
		}
		Player player = (Player) sender;
		
		// Both executors registered in Main run this method, and the label typed picks between the
		// /event branch and the /events branch.
		if(commandLabel.equalsIgnoreCase("event")) {

			if(args.length == 0) {
				// Returning false makes Bukkit print the command's usage; every other path returns
				// true, including unknown subcommands.
				return false;
			}

			// The subcommands are separate ifs, but each compares args[0] to a different word, so
			// at most one of them runs.
			if(args[0].equalsIgnoreCase("create")) {
				// Non-op players get no reply here, and the same holds for start, end, reload and
				// set.
				if(player.isOp()) {
					if(args.length < 2 || args[1].isEmpty()) {
						player.sendMessage(plugin.prefix + "/event create (name)");
					} else {
						// eventCreate always returns true, so the confirmation is always sent.
						if(eventCreate(args[1].toLowerCase(), player)) {
							player.sendMessage(plugin.prefix + "Event created. To attend type /event attend " + args[1].toLowerCase());
						}
					}
				}
			}
			
			// Joining only records the player's name; the teleport waits for /event start.
			if(args[0].equalsIgnoreCase("attend")) {
				if(args.length < 2 || args[1].isEmpty()) {
					player.sendMessage(plugin.prefix + "/event create (name)");
				} else if(!isInEventsList(args[1].toLowerCase())) {
					player.sendMessage(plugin.prefix + "Event not in list.");
				} else {
					eventAttend(args[1].toLowerCase(), player);
				}
			}
			
			if(args[0].equalsIgnoreCase("start")) {
				if(player.isOp()) {
					if(args.length < 2 || args[1].isEmpty()) {
						player.sendMessage(plugin.prefix + "/event create (name)");
					} else {
						eventStart(args[1].toLowerCase());
					}
				}
			}

			if(args[0].equalsIgnoreCase("end")) {
				if(player.isOp()) {
					if(args.length < 2 || args[1].isEmpty()) {
						player.sendMessage(plugin.prefix + "/event end (name)");
					} else {
						if(eventDelete(args[1].toLowerCase())) {
							player.sendMessage(plugin.prefix + "The event was removed.");
						}						
					}
				}
			}

			if(args[0].equalsIgnoreCase("leave")) {
				// The event being left is read from the player's stored return point rather than
				// from an argument.
				String pl = "PlayerLocations." + player.getName();
				String currentEvent = plugin.getConfig().getString(pl + ".attending");
				eventLeave(player, currentEvent);
			}
			
			// reload and set are matched case-sensitively, unlike the other subcommands.
			if(args[0].equals("reload")) {
				if(player.isOp()) {
					plugin.reloadConfig();
				}
			}
			
			if(args[0].equals("set")) {
				if(player.isOp()) {
					// The event name comes from args[2], and the description is built from args[3]
					// onward. For example, /event set x party Big fun stores " Big fun" as the
					// description of party.
					if(args.length < 3) {
						player.sendMessage(plugin.prefix + "/event set (desc) (event)");
					} else {
						if(isInEventsList(args[2].toLowerCase())) {
							setEventDesc(args[2].toLowerCase(), args);
							player.sendMessage(plugin.prefix + "Description set to:" + plugin.getConfig().getString("Events." + args[2].toLowerCase() + ".desc"));
						} else {
							player.sendMessage(plugin.prefix + "Event not in list.");
						}
					}
				}
			}
		}
		
		else if(commandLabel.equalsIgnoreCase("events")) {
			listEvents(player);
		}
		return true;
	}

	public boolean eventCreate(String eventname, Player player) {
		// The contains check keeps names unique. Creating an existing name again overwrites its
		// position and resets its description, but it keeps its attending list.
		List<String> eventslist = plugin.getConfig().getStringList("Events.list");
		if(!eventslist.contains(eventname)) {
			eventslist.add(eventname);
			plugin.getConfig().set("Events.list", eventslist);
		}
		
		plugin.getConfig().set("Events." + eventname + ".world", player.getWorld().getName());
		plugin.getConfig().set("Events." + eventname + ".x", player.getLocation().getBlockX());
		plugin.getConfig().set("Events." + eventname + ".y", player.getLocation().getBlockY());
		plugin.getConfig().set("Events." + eventname + ".z", player.getLocation().getBlockZ());
		// A single space marks an unset description, because listEvents treats any one-character
		// desc as unset.
		plugin.getConfig().set("Events." + eventname + ".desc", " ");
		plugin.saveConfig();
		return true;
	}
	
	public void eventAttend(String eventname, Player player) {
		String playername = player.getName();
		List<String> attending = plugin.getConfig().getStringList("Events." + eventname + ".attending");
		if(!attending.contains(playername)) {
			attending.add(playername);
			plugin.getConfig().set("Events." + eventname + ".attending", attending);
			plugin.saveConfig();
			player.sendMessage(plugin.prefix + "You will be teleported to the " + eventname + " when it begins.");
		}
	}
	
	public void eventStart(String eventname) {
		// Offline guests, for whom getPlayer returns null, are skipped and stay on the attending
		// list.
		List<String> attending = plugin.getConfig().getStringList("Events." + eventname + ".attending");
		for(String guest: attending) {
			Player g = Bukkit.getServer().getPlayer(guest);
			if(g != null) {
				// The current spot must be saved before the teleport, or the return point would be
				// the event location itself.
				savePlayerLocation(g, eventname);

				String worldname = plugin.getConfig().getString("Events." + eventname + ".world");
				World world = Bukkit.getWorld(worldname);
				// Coordinates are stored as block integers, so guests land on the block's corner
				// rather than its centre.
				int x = plugin.getConfig().getInt("Events." + eventname + ".x");
				int y = plugin.getConfig().getInt("Events." + eventname + ".y");
				int z = plugin.getConfig().getInt("Events." + eventname + ".z");
				
				g.teleport(new Location(world, x, y, z));
				g.sendMessage(plugin.prefix + "You have been teleported to the " + eventname + ".");
			}
		}
		// This one save covers every return point that savePlayerLocation wrote during the loop.
		plugin.saveConfig();
	}
	
	/**
	 * Writes to the config only in memory, so callers must save. A second call overwrites the
	 * earlier return point and attending event.
	 */
	public void savePlayerLocation(Player player, String event) {
		String pl = "PlayerLocations." + player.getName();
		plugin.getConfig().set(pl + ".world", player.getWorld().getName());
		plugin.getConfig().set(pl + ".x", player.getLocation().getBlockX());
		plugin.getConfig().set(pl + ".y", player.getLocation().getBlockY());
		plugin.getConfig().set(pl + ".z", player.getLocation().getBlockZ());
		plugin.getConfig().set(pl + ".attending", event);
	}
	
	/**
	 * Reads the return point stored by savePlayerLocation, so it depends on the player having been
	 * teleported by eventStart. Without one there is nothing to leave.
	 */
	public void eventLeave(Player player, String eventname) {
		String pl = "PlayerLocations." + player.getName();
		String worldname = plugin.getConfig().getString(pl + ".world");
		if(worldname == null) {
			return;
		}
		World world = Bukkit.getWorld(worldname);
		int x = plugin.getConfig().getInt(pl + ".x");
		int y = plugin.getConfig().getInt(pl + ".y");
		int z = plugin.getConfig().getInt(pl + ".z");
		
		player.teleport(new Location(world, x, y, z));
		// Each child key is cleared before the parent section, which leaves no PlayerLocations
		// entry for the player.
		plugin.getConfig().set(pl + ".world", null);
		plugin.getConfig().set(pl + ".x", null);
		plugin.getConfig().set(pl + ".y", null);
		plugin.getConfig().set(pl + ".z", null);
		plugin.getConfig().set(pl + ".attending", null);
		plugin.getConfig().set(pl, null);

		//remove from Events list
		String playername = player.getName();
		List<String> attending = plugin.getConfig().getStringList("Events." + eventname + ".attending");
		// The config is written to disk only inside this branch. If the name was not listed, the
		// cleared return point stays in memory until a later save or onDisable.
		if(attending.contains(playername)) {
			attending.remove(playername);
			plugin.getConfig().set("Events." + eventname + ".attending", attending);
			plugin.saveConfig();
		}
		
		player.sendMessage(plugin.prefix + "You have been teleported back to your original position.");
	}

	/**
	 * Does the same restore as eventLeave, but it leaves the attending list alone and does not
	 * save. eventDelete clears the whole event and saves afterwards.
	 */
	public void teleportPlayerBack(Player g, String eventname) {
		String pl = "PlayerLocations." + g.getName();
		// A guest who was never started into the event has no return point and is left where they are.
		String worldname = plugin.getConfig().getString(pl + ".world");
		if(worldname == null) {
			return;
		}
		World world = Bukkit.getWorld(worldname);
		int x = plugin.getConfig().getInt(pl + ".x");
		int y = plugin.getConfig().getInt(pl + ".y");
		int z = plugin.getConfig().getInt(pl + ".z");
		
		g.teleport(new Location(world, x, y, z));
		plugin.getConfig().set(pl + ".world", null);
		plugin.getConfig().set(pl + ".x", null);
		plugin.getConfig().set(pl + ".y", null);
		plugin.getConfig().set(pl + ".z", null);
		plugin.getConfig().set(pl + ".attending", null);
		plugin.getConfig().set(pl, null);
		
		g.sendMessage(plugin.prefix + "You have been teleported back to your original position.");
	}
	
	public boolean eventDelete(String eventname) {
		//teleport all players involved in the event to their original position
		List<String> guests = plugin.getConfig().getStringList("Events." + eventname + ".attending");
		// Only online guests are passed to teleportPlayerBack, so offline guests keep their
		// PlayerLocations entry.
		for(String guest: guests) {
			Player g = Bukkit.getServer().getPlayer(guest);
			if(g != null) {
				this.teleportPlayerBack(g, eventname);
			}
		}
		
		//remove from Events list
		List<String> eventslist = plugin.getConfig().getStringList("Events.list");
		if(eventslist.contains(eventname)) {
			eventslist.remove(eventname);
			plugin.getConfig().set("Events.list", eventslist);
		}
		
		plugin.getConfig().set("Events." + eventname + ".world", null);
		plugin.getConfig().set("Events." + eventname + ".x", null);
		plugin.getConfig().set("Events." + eventname + ".y", null);
		plugin.getConfig().set("Events." + eventname + ".z", null);
		plugin.getConfig().set("Events." + eventname + ".attending", null);
		plugin.getConfig().set("Events." + eventname + ".desc", null);
		// Returns true in every case, including for a name that was never created.
		plugin.getConfig().set("Events." + eventname, null);

		plugin.saveConfig();
		return true;
	}
	public void listEvents(Player player) {
		player.sendMessage(plugin.prefix + "Events List:");
		List<String> eventlist = plugin.getConfig().getStringList("Events.list");
		for(String event: eventlist) {
			String eventdesc = plugin.getConfig().getString("Events." + event + ".desc");
			// The default " " has length 1 and shows as "No description.". A description from
			// setEventDesc starts with a space, so party with " Big fun" prints "Party - Big fun".
			if(eventdesc.length() == 1) {
				eventdesc = "No description.";
			}
			// Only the displayed name gets a capital first letter; the stored name stays
			// lowercase.
			event = event.substring(0, 1).toUpperCase() + event.substring(1);
			player.sendMessage(event + " -" + eventdesc);
		}
		if(eventlist.isEmpty()) {
			player.sendMessage(plugin.prefix + "No events currently scheduled.");
		}
		return;
	}

	public void setEventDesc(String event, String[] args) {
		// Index 3 skips the subcommand, args[1] and the event name. If no words follow the event
		// name, the description becomes the empty string.
		String desc = plugin.argsToString(3, args);
		plugin.getConfig().set("Events." + event + ".desc", desc);
		plugin.saveConfig();
	}

	/**
	 * Names are compared exactly, so callers pass lowercased input.
	 */
	public boolean isInEventsList(String event) {
		List<String> eventlist = plugin.getConfig().getStringList("Events.list");
		if(eventlist.contains(event)) {
			return true;
		}
		return false;
	}
	
}

/*
 * Handles the /event and /events player commands, keeping all state in the plugin's config file.
 * Each event lives under Events.<name> with a world, block x/y/z, a description and an attending
 * list, and Events.list holds the known names in lower case. Creating an event records the
 * creator's block position, and attending adds a player name to the event. Starting an event saves
 * each online attendee's spot under PlayerLocations.<player> before teleporting them. Leaving, or
 * ending the event, sends players back to that saved spot and erases it, so a return point exists
 * only between start and leave or end.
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

public class Commands implements CommandExecutor{
	public Main plugin;
	
	public Commands(Main instance){
		plugin = instance;
	}

	/**
	 * Sub-commands are separate if blocks tested one after another against args[0], so at most one
	 * of them matches. The method returns false only when /event has no arguments, which makes
	 * Bukkit print the command's usage text; every other path returns true after sending its own
	 * message.
	 */
	public boolean onCommand (CommandSender sender, Command command, String commandLabel, String[] args) {

		// Every action needs a world position or a player name, so the console and other
		// non-player senders are turned away here.
		if (!(sender instanceof Player)){
			sender.sendMessage(plugin.prefix+"Only players can use this command.");
			return true;
		}
		Player player = (Player)sender;

		// This compares the label the player actually typed, so any other label reaches neither
		// branch and just returns true.
		if (commandLabel.equalsIgnoreCase("event")) {
			
			if (args.length == 0){
				return false;
			}
			
			//Create event
			String eventCreateNode = "eventsmanager.create)";
			// Event names are lower-cased before use, so /event create Party and /event attend
			// party refer to the same config keys.
			if (args[0].equalsIgnoreCase("create")){
				if (player.isOp() || (Main.perms.has(player, "eventsmanager.create"))){
					if (args.length < 2){
						player.sendMessage(plugin.prefix+"/event create (name)");
					}else{
						if (eventCreate(args[1].toLowerCase(), player)){
							player.sendMessage(plugin.prefix+"Event created. To attend type /event attend "+args[1].toLowerCase());
						}
					}
				}else{
					player.sendMessage(plugin.noPerm + eventCreateNode);
				}
			}
			
			//Attend event
			String eventAttendNode = "eventsmanager.attend)";
			// The event must already be in Events.list, otherwise a player could join a name that
			// has no stored location.
			if (args[0].equalsIgnoreCase("attend") || (args[0].equalsIgnoreCase("join"))){
				if (player.isOp() || (Main.perms.has(player, "eventsmanager.attend"))){
					if (args.length < 2){
						player.sendMessage(plugin.prefix+"/event attend (name)");
					}else if (!isInEventsList(args[1].toLowerCase())){
						player.sendMessage(plugin.prefix+"Event not in list.");
					}else{
						eventAttend(args[1].toLowerCase(), player);
						// The confirmation echoes the name as typed, while the config key uses the
						// lower-cased form.
						player.sendMessage(plugin.prefix+"You are now attending "+args[1]);
					}
				}else{
					player.sendMessage(plugin.noPerm + eventAttendNode);
				}
			}
			
			//Start event
			String eventStartNode = "eventsmanager.start)";
			if (args[0].equalsIgnoreCase("start")||(args[0].equalsIgnoreCase("begin"))){
				if (player.isOp() || (Main.perms.has(player, "eventsmanager.start"))){
					if (args.length < 2){
						player.sendMessage(plugin.prefix+"/event start (name)");
					}else{
						eventStart(args[1].toLowerCase());
					}
				}else{
					player.sendMessage(plugin.noPerm + eventStartNode);
				}
			}
			
			//End event
			String eventEndNode = "eventsmanager.end)";
			if (args[0].equalsIgnoreCase("end")){
				if (player.isOp() || (Main.perms.has(player, "eventsmanager.end"))){
					if (args.length < 2){
						player.sendMessage(plugin.prefix+"/event end (name)");
					}else{
						if (eventDelete(args[1].toLowerCase())){
							player.sendMessage(plugin.prefix+"The event was removed.");
						}
					}
				}else{
					player.sendMessage(plugin.noPerm + eventEndNode);
				}
			}
			
			//Leave an event
			if (args[0].equalsIgnoreCase("leave")){
				String pl = "PlayerLocations."+player.getName();
				String currentEvent = plugin.getConfig().getString(pl+".attending");
				eventLeave(player, currentEvent);
			}
			
			//Reload
			String reloadNode = "eventsmanager.reload)";
			// Unlike the branches above, reload and set use equals, so they match only in lower
			// case.
			if (args[0].equals("reload")){
				if (player.isOp() || (Main.perms.has(player, "eventsmanager.reload"))){
					plugin.reloadConfig();
					player.sendMessage(plugin.prefix+"EventsManager was reloaded.");
				}else{
					player.sendMessage(plugin.noPerm + reloadNode);
				}
			}
			
			//Adds a description to event
			String eventSetNode = "eventsmanager.set)";
			if (args[0].equals("set")){
				if (player.isOp() || (Main.perms.has(player, "eventsmanager.set"))){
					if (args.length < 3){
						player.sendMessage(plugin.prefix+"/event set (desc) (event)");
					}else{
						// The event name is read from args[2]; the description text is taken from
						// index 3 onward by setEventDesc.
						if (isInEventsList(args[2].toLowerCase())){
							setEventDesc(args[2].toLowerCase(), args);
							player.sendMessage(plugin.prefix+"Description set to:"+plugin.getConfig().getString("Events."+args[2].toLowerCase()+".desc"));
						}else{
							player.sendMessage(plugin.prefix+"Event not in list.");
						}
					}
				}else{
					player.sendMessage(plugin.noPerm + eventSetNode);
				}
			}
		}else if (commandLabel.equalsIgnoreCase("events")){
				listEvents(player);
			}
		return true;
	}
	
	//Create a new event at players location
	public boolean eventCreate(String eventname, Player player){
		
		// The name is added to Events.list only once, but the position and description are always
		// overwritten, so re-creating an existing event moves it and clears its description.
		List<String> eventslist = plugin.getConfig().getStringList("Events.list");

		if (!eventslist.contains(eventname)){
			eventslist.add(eventname);
			plugin.getConfig().set("Events.list", eventslist);
		}

		//Save players world name.
		plugin.getConfig().set("Events."+eventname+".world", player.getWorld().getName());

		//Save players x,y,z
		plugin.getConfig().set("Events."+eventname+".x", player.getLocation().getBlockX());
		// getBlockX/Y/Z floor the exact coordinates, so a player standing at x = 10.7 is stored as
		// 10 and one at x = -0.3 is stored as -1.
		plugin.getConfig().set("Events."+eventname+".y", player.getLocation().getBlockY());
		plugin.getConfig().set("Events."+eventname+".z", player.getLocation().getBlockZ());
		
		//Save blank description
		plugin.getConfig().set("Events."+eventname+".desc", " ");

		plugin.saveConfig();	

		return true;
	}
	
	//Add player to attending list
	public void eventAttend(String eventname, Player player){
		String playername = player.getName();

		List<String> attending = plugin.getConfig().getStringList("Events."+eventname+".attending");

		// A player already on the list is not added again and gets no message here, though the
		// caller still confirms attendance.
		if (!attending.contains(playername)) {
			attending.add(playername);
			plugin.getConfig().set("Events."+eventname+".attending", attending);
			plugin.saveConfig();
			player.sendMessage(plugin.prefix+"You will be teleported to the "+eventname+" when it begins.");
		}
	}
	
	//Teleport players to the event
	public void eventStart(String eventname){

		// Attendees who are offline are skipped, so they keep no return point and stay on the list
		// for a later start.
		List<String> attending = plugin.getConfig().getStringList("Events."+eventname+".attending");

		for(String guest : attending){
			Player g = Bukkit.getServer().getPlayer(guest);

			if (g != null){
				// The return point must be saved before the teleport, or it would record the event
				// location instead.
				savePlayerLocation(g, eventname);

				String worldname = plugin.getConfig().getString("Events."+eventname+".world");
				World world = Bukkit.getWorld(worldname);
				int x = plugin.getConfig().getInt("Events."+eventname+".x");
				int y = plugin.getConfig().getInt("Events."+eventname+".y");
				int z = plugin.getConfig().getInt("Events."+eventname+".z");
				g.teleport(new Location(world, x, y, z));

				g.sendMessage(plugin.prefix+"You have been teleported to the "+eventname+".");
			}
		}
		// savePlayerLocation only changes the in-memory config, so this single save writes every
		// guest's return point at once.
		plugin.saveConfig();
	}
	
	//Saves players current location
	public void savePlayerLocation(Player player, String event){		
		// Each player keeps one return point, so starting a second event overwrites the location
		// saved for the first.
		String pl = "PlayerLocations."+player.getName();

		plugin.getConfig().set(pl+".world", player.getWorld().getName());
		plugin.getConfig().set(pl+".x", player.getLocation().getBlockX());
		plugin.getConfig().set(pl+".y", player.getLocation().getBlockY());
		plugin.getConfig().set(pl+".z", player.getLocation().getBlockZ());
		plugin.getConfig().set(pl+".attending", event);
	}
	
	//Teleports a player back to where they were before eventstart.
	public void eventLeave(Player player, String eventname){

		String pl = "PlayerLocations."+player.getName();

		//Teleport player. Without a return point, stored by eventStart, there is nothing to leave.
		String worldname = plugin.getConfig().getString(pl+".world");
		// A null world means eventStart never stored a location for this player, so nothing is
		// teleported, cleared or removed.
		if (worldname == null){
			return;
		}
		World world = Bukkit.getWorld(worldname);
		int x = plugin.getConfig().getInt(pl+".x");
		int y = plugin.getConfig().getInt(pl+".y");
		int z = plugin.getConfig().getInt(pl+".z");
		player.teleport(new Location(world, x, y, z));

		//Clear player position data.
		plugin.getConfig().set(pl+".world", null);
		plugin.getConfig().set(pl+".x", null);
		plugin.getConfig().set(pl+".y", null);
		plugin.getConfig().set(pl+".z", null);
		plugin.getConfig().set(pl+".attending", null);
		// The child keys are cleared first, and then the whole PlayerLocations.<player> section is
		// removed.
		plugin.getConfig().set(pl, null);
		
		//Remove the player from the event.
		String playername = player.getName();

		// The player leaves only the event named by the caller; other entries in its attending
		// list are left untouched.
		List<String> attending = plugin.getConfig().getStringList("Events."+eventname+".attending");

		if (attending.contains(playername)) {
			attending.remove(playername);
			plugin.getConfig().set("Events."+eventname+".attending", attending);
			plugin.saveConfig();
		}
		
		player.sendMessage(plugin.prefix+"You have been teleported back to your original position.");
	}
	
	//Teleports players back to where they were before the event.
	public void teleportPlayerBack(Player g, String eventname){
		
		String pl = "PlayerLocations."+g.getName();

		// A guest who was never started into the event has no return point and is left where they are.
		String worldname = plugin.getConfig().getString(pl+".world");
		// Guests who attended but were never started have no saved world, so they are skipped and
		// stay where they are.
		if (worldname == null){
			return;
		}
		World world = Bukkit.getWorld(worldname);
		int x = plugin.getConfig().getInt(pl+".x");
		int y = plugin.getConfig().getInt(pl+".y");
		int z = plugin.getConfig().getInt(pl+".z");
		g.teleport(new Location(world, x, y, z));

		//Clear player position data.
		plugin.getConfig().set(pl+".world", null);
		plugin.getConfig().set(pl+".x", null);
		plugin.getConfig().set(pl+".y", null);
		plugin.getConfig().set(pl+".z", null);
		plugin.getConfig().set(pl+".attending", null);
		// Unlike eventLeave, this does not edit the attending list, because eventDelete removes
		// the whole event afterward.
		plugin.getConfig().set(pl, null);

		g.sendMessage(plugin.prefix+"You have been teleported back to your original position.");
	}
	
	//Delete an event.
	public boolean eventDelete(String eventname){
		// Guests must be sent back before the event data is deleted below; offline guests are
		// skipped, and their return points stay in the config.
		List<String> guests = plugin.getConfig().getStringList("Events."+eventname+".attending");

		for(String guest : guests){
			Player g = Bukkit.getServer().getPlayer(guest);

			if (g != null){
				teleportPlayerBack(g, eventname);
			}
		}

		//Delete the event from list.
		List<String> eventslist = plugin.getConfig().getStringList("Events.list");

		if (eventslist.contains(eventname)){
			eventslist.remove(eventname);
			plugin.getConfig().set("Events.list", eventslist);
		}

		//Delete the event data
		plugin.getConfig().set("Events."+eventname+".world", null);
		plugin.getConfig().set("Events."+eventname+".x", null);
		plugin.getConfig().set("Events."+eventname+".y", null);
		plugin.getConfig().set("Events."+eventname+".z", null);
		plugin.getConfig().set("Events."+eventname+".attending", null);
		plugin.getConfig().set("Events."+eventname+".desc", null);
		// Removing Events.<name> after its children removes the event's whole section, not just
		// its fields.
		plugin.getConfig().set("Events."+eventname, null);

		plugin.saveConfig();

		return true;
	}
	
	//Lists the current events and their description
	public void listEvents(Player player){
		
		player.sendMessage(plugin.prefix+"Events List:");
		List<String> eventlist = plugin.getConfig().getStringList("Events.list");
		String eventdesc;
		
		for(String event : eventlist){
			eventdesc = plugin.getConfig().getString("Events."+event+".desc");
			// A one-character description, including the blank one eventCreate writes, shows as No
			// description.
			if (eventdesc.length() == 1){
				eventdesc = "No description.";
			}
			//Capitalise first letter
			event = event.substring(0, 1).toUpperCase() + event.substring(1);
			
			player.sendMessage(event+" -"+eventdesc);
		}
		
		// The heading is always sent first; this message follows it only when the list has no
		// entries.
		if (eventlist.isEmpty()){
			player.sendMessage(plugin.prefix+"No events currently scheduled.");
		}
	}
	
	//Sets the description of an event
	public void setEventDesc(String event, String[] args){
		// argsToString is given start index 3, so the words from the fourth argument onward become
		// the description.
		String desc = plugin.argsToString(3, args);
		plugin.getConfig().set("Events."+event+".desc", desc);
		plugin.saveConfig();
	}
	
	//Checks if the event is in the list
	public boolean isInEventsList(String event){
		List<String> eventlist = plugin.getConfig().getStringList("Events.list");
		// The lookup is exact and case-sensitive, which is why callers lower-case the name before
		// checking.
		if (eventlist.contains(event)){
			return true;
		}else{
			return false;
		}
	}
	
}

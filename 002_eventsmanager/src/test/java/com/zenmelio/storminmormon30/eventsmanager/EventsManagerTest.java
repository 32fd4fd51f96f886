/*
 * Drives the plug-in end to end through typed console lines. Each test gets a new temporary folder
 * and server, loads Main through the test class loader's plugin.yml, and puts two players online:
 * alice as an operator and bob with no permission nodes. run feeds lines to the server and
 * captures what players and the console are sent. Tests compare those lines, and the values the
 * plug-in keeps under Events and PlayerLocations in its config. The server must exist and the
 * plug-in must be loaded before any run, since handle only dispatches to loaded plug-ins.
 */
package com.zenmelio.storminmormon30.eventsmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, loaded from plugin.yml, and types into its console. */
class EventsManagerTest {
	/**
	 * JUnit gives each test a new directory, so plugins/EventsManager/config.yml starts absent and
	 * no test sees another's events.
	 */
	@TempDir
	File folder;
	Server server;
	Main plugin;

	@BeforeEach
	void start() throws Exception {
		server = new Server(folder);
		// load also calls onEnable; the cast holds only while plugin.yml's main names Main.
		plugin = (Main) server.load(getClass().getClassLoader());
		// Block coordinates are floored, so alice stands at block 10 64 -6, which create must
		// store; bob's 100 70 20 is where leave and end must send him back.
		run("join alice world 10.7 64 -5.2", "op alice", "join bob world 100 70 20");
	}

	/** The console lines printed while the given lines are handled. */
	List<String> run(String... lines) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Players and the console print their messages to System.out, so swapping it in captures
		// exactly what the handled lines sent; the finally puts the real stream back even if
		// handling throws.
		System.setOut(new PrintStream(printed, true));
		try {
			for (String line : lines) {
				server.handle(line);
			}
		} finally {
			System.setOut(out);
		}
		// No output gives an empty list, which the leave test relies on.
		return printed.toString().lines().toList();
	}

	FileConfiguration config() {
		return plugin.getConfig();
	}

	@Test
	void startTakesThePermissionProviderAndRegistersBothCommands() {
		assertSame(server.getServicesManager().getRegistration(Permission.class).getProvider(), Main.perms);
		assertEquals(List.of("[alice] [EM] Events List:", "[alice] [EM] No events currently scheduled."), run("alice /events"));
		// With no arguments the executor returns false, so the server answers with the usage text
		// from plugin.yml.
		assertEquals(List.of("[alice] " + plugin.getCommand("event").getUsage()), run("alice /event"));
		assertEquals(List.of("[CONSOLE] [EM] Only players can use this command."), run("/events"));
	}

	@Test
	void createStoresTheEventAtTheCreatorsBlock() {
		assertEquals(List.of("[alice] [EM] Event created. To attend type /event attend party"), run("alice /event create Party"));
		// The name is lowercased, 10.7 and -5.2 floor to 10 and -6, and a new event's description
		// is a single space.
		assertEquals(List.of("world", "10", "64", "-6", " "), List.of(config().getString("Events.party.world"),
				config().getString("Events.party.x"), config().getString("Events.party.y"),
				config().getString("Events.party.z"), config().getString("Events.party.desc")));
		assertEquals(List.of("party"), config().getStringList("Events.list"));
		// A missing name gets the plug-in's own hint rather than the usage text.
		assertEquals(List.of("[alice] [EM] /event create (name)"), run("alice /event create"));
	}

	@Test
	void withoutTheNodeThePlayerGetsNoPermAndWithItPasses() {
		assertEquals(List.of("[bob] [EM] You don't have permission (eventsmanager.create)"), run("bob /event create party"));
		assertEquals(List.of(), config().getStringList("Events.list"));
		// The perm line grants the node through the Permission provider that the plug-in took at
		// start.
		run("perm bob eventsmanager.create", "bob /event create party");
		assertEquals(List.of("party"), config().getStringList("Events.list"));
	}

	@Test
	void attendingTwiceListsThePlayerOnce() {
		run("alice /event create party", "perm bob eventsmanager.attend");
		// Three lines come from the two commands together: join is taken like attend, and bob
		// still ends up listed once.
		assertEquals(List.of("[bob] [EM] You will be teleported to the party when it begins.",
				"[bob] [EM] You are now attending party", "[bob] [EM] You are now attending party"),
				run("bob /event attend party", "bob /event join party"));
		assertEquals(List.of("bob"), config().getStringList("Events.party.attending"));
	}

	@Test
	void startTeleportsOnlineAttendeesAndSkipsOfflineOnes() {
		run("alice /event create party", "perm bob eventsmanager.attend", "bob /event join party",
				"join carol world 1 2 3", "perm carol eventsmanager.attend", "carol /event join party", "quit carol");
		assertEquals(List.of("bob teleported to world 10 64 -6", "[bob] [EM] You have been teleported to the party."),
				run("alice /event begin party"));
		// bob's position from before the teleport is saved, with the event he went to.
		assertEquals("100 70 20 party", config().getString("PlayerLocations.bob.x") + " "
				+ config().getString("PlayerLocations.bob.y") + " " + config().getString("PlayerLocations.bob.z")
				+ " " + config().getString("PlayerLocations.bob.attending"));
		assertNull(config().getString("PlayerLocations.carol.x"));
		assertEquals(List.of("bob", "carol"), config().getStringList("Events.party.attending"));
	}

	@Test
	void leaveSendsThePlayerBackAndOffTheList() {
		run("alice /event create party", "perm bob eventsmanager.attend", "bob /event join party");
		// Before the event starts, leave prints nothing; since the start below still moves bob, it
		// also leaves him on the list.
		assertEquals(List.of(), run("bob /event leave"));
		run("alice /event start party");
		assertEquals(List.of("bob teleported to world 100 70 20",
				"[bob] [EM] You have been teleported back to your original position."), run("bob /event leave"));
		assertEquals(List.of(), config().getStringList("Events.party.attending"));
		assertNull(config().getString("PlayerLocations.bob.world"));
	}

	@Test
	void endSendsGuestsBackAndRemovesTheEvent() {
		run("alice /event create party", "perm bob eventsmanager.attend", "bob /event join party", "alice /event start party");
		assertEquals(List.of("bob teleported to world 100 70 20",
				"[bob] [EM] You have been teleported back to your original position.",
				"[alice] [EM] The event was removed."), run("alice /event end party"));
		assertEquals(List.of(), config().getStringList("Events.list"));
		assertNull(config().getString("Events.party.world"));
		assertNull(config().getString("PlayerLocations.bob.world"));
		// picnic never started, so bob has no saved position and ending it prints only the removal
		// message.
		run("alice /event create picnic", "bob /event join picnic");
		assertEquals(List.of("[alice] [EM] The event was removed."), run("alice /event end picnic"));
		assertEquals(List.of(), config().getStringList("Events.list"));
	}

	@Test
	void setDescribesOnlyListedEventsAndEventsShowsThem() {
		run("alice /event create party", "alice /event create picnic");
		assertEquals(List.of("[alice] [EM] Description set to: Bring food", "[alice] [EM] Event not in list."),
				run("alice /event set desc party Bring food", "alice /event set desc dance Music"));
		// Names show with a capital first letter, and the list prints name, " -", then the stored
		// description, which keeps its leading space; the single-space default shows as "No
		// description.".
		assertEquals(List.of("[alice] [EM] Events List:", "[alice] Party - Bring food", "[alice] Picnic -No description."),
				run("alice /events"));
	}

	@Test
	void reloadReadsTheConfigChangedOnDisk() throws Exception {
		run("alice /event create party");
		File file = new File(folder, "plugins/EventsManager/config.yml");
		// Overwriting the whole file means reload must drop party and show only picnic.
		Files.writeString(file.toPath(), "Events:\n  list: [picnic]\n  picnic:\n    desc: ' Games'\n");
		assertEquals(List.of("[alice] [EM] EventsManager was reloaded."), run("alice /event reload"));
		assertEquals(List.of("[alice] [EM] Events List:", "[alice] Picnic - Games"), run("alice /events"));
	}

	@Test
	void stopSavesTheConfig() throws Exception {
		run("alice /event create party");
		File file = new File(folder, "plugins/EventsManager/config.yml");
		// Deleting must succeed, so create already saved the file; stop then writes it again
		// through onDisable.
		assertTrue(file.delete());
		server.stop();
		assertTrue(Files.readString(file.toPath()).contains("party"));
	}
}

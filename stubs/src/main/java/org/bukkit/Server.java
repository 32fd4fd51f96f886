// Stand-in for a Bukkit server with Vault and a permissions plug-in: it loads plug-ins and takes
// players' actions as lines on its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File pluginsFolder;
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Permission permission = new Permission();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public boolean isOp() {
			return true;
		}

		public void sendMessage(String message) {
			System.out.println("[CONSOLE] " + message.replaceAll("\u00A7.", ""));
		}
	};

	/** A server run in the folder that holds plugins/. */
	public Server(File folder) {
		pluginsFolder = new File(folder, "plugins");
		servicesManager.register(Permission.class, permission);
		// Each new Server replaces the static one, whereas Bukkit's setServer refuses a second
		// server.
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.handle(line);
		}
		server.stop();
	}

	/** Loads and enables the plug-in that the loader's plugin.yml names. */
	public JavaPlugin load(ClassLoader loader) throws Exception {
		JavaPlugin plugin = JavaPlugin.load(this, pluginsFolder, loader);
		plugins.add(plugin);
		plugin.onEnable();
		System.out.println("Enabled " + plugin.getClass().getName());
		return plugin;
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	/** One console line: join NAME WORLD X Y Z, op NAME, perm NAME NODE, quit NAME, NAME /LABEL ARGS... or /LABEL ARGS... */
	public void handle(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join") && words.length == 6) {
			World world = worlds.computeIfAbsent(words[2], World::new);
			players.put(words[1], new Player(words[1], new Location(world,
					Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]))));
		} else if (words[0].equals("op") && words.length == 2) {
			ops.add(words[1]);
		} else if (words[0].equals("quit") && words.length == 2) {
			players.remove(words[1]);
		} else if (words[0].equals("perm") && words.length == 3 && getPlayer(words[1]) != null) {
			permission.playerAdd(getPlayer(words[1]), words[2]);
		} else if (words.length > 1 && words[1].startsWith("/") && getPlayer(words[0]) != null) {
			dispatch(getPlayer(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else if (words[0].startsWith("/")) {
			dispatch(console, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
		} else {
			System.out.println("Not understood, or the player is not online: " + line);
		}
	}

	private void dispatch(CommandSender sender, String label, String[] args) {
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(label);
			if (command != null) {
				try {
					if (!command.getExecutor().onCommand(sender, command, label, args)) {
						// The usage is sent as plugin.yml gives it, whereas Bukkit replaces
						// <command> with the label, splits it into lines and sends nothing when it
						// is empty.
						sender.sendMessage(command.getUsage());
					}
				} catch (RuntimeException e) {
					// Only a RuntimeException is caught here; Bukkit turns any Throwable from an
					// executor into this message.
					e.printStackTrace();
					sender.sendMessage("An internal error occurred while attempting to perform this command");
				}
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	/** The player of that name if online, else null. */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}
}

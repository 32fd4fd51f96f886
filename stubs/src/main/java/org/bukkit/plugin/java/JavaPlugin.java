// Stand-in for the Bukkit API: the base of a plug-in, made from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private Server server;
	private File configFile;
	private FileConfiguration config;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	/** Makes the plug-in that the loader's plugin.yml names; its config is pluginsFolder/NAME/config.yml. */
	@SuppressWarnings("unchecked")
	public static JavaPlugin load(Server server, File pluginsFolder, ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
				.getDeclaredConstructor().newInstance();
		plugin.server = server;
		plugin.configFile = new File(pluginsFolder, description.get("name") + "/config.yml");
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
		commands.forEach((name, values) -> plugin.commands.put(name, new PluginCommand(name, (String) values.get("usage"))));
		return plugin;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/** The command that plugin.yml declares under this name, or null. */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public Server getServer() {
		return server;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		try {
			// Only the file is read, unlike Bukkit, which also sets the jar's config.yml as
			// defaults.
			config = FileConfiguration.load(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			// Thrown here, unlike Bukkit, which logs a failed save and goes on.
			throw new UncheckedIOException(e);
		}
	}
}

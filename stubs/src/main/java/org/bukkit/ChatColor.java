// Stand-in for the Bukkit API: the colours the plug-in uses, as chat colour codes.
package org.bukkit;

public enum ChatColor {
	RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}

// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit;

public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}
}

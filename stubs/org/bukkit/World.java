// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit;

public interface World {

	String getName();
}

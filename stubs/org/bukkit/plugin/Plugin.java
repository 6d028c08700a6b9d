// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.plugin;

public interface Plugin {
}

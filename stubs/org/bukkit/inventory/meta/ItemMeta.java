// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.inventory.meta;

public interface ItemMeta {

	String getDisplayName();
}

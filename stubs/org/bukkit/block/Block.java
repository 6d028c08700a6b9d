// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

	int getX();

	int getY();

	int getZ();

	World getWorld();

	Material getType();

	void setType(Material type);
}

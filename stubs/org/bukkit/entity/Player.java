// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface Player {

	String getName();

	boolean hasPermission(String name);

	void sendMessage(String message);

	ItemStack getItemInHand();

	PlayerInventory getInventory();

	void updateInventory();
}

// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {

	HashMap<Integer, ItemStack> addItem(ItemStack... items);
}

// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.inventory;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private final Material type;
	private final int amount;
	/** the display name, null when none was set */
	public String name;
	private final Map<Integer, Integer> enchantments = new TreeMap<Integer, Integer>();

	public ItemStack(int type, int amount) {
		this.type = Material.getMaterial(type);
		this.amount = amount;
	}

	/**
	 * Reads the live name; Bukkit returns a copy.
	 */
	public ItemMeta getItemMeta() {
		return () -> name;
	}

	public void addUnsafeEnchantment(Enchantment ench, int level) {
		enchantments.put(ench.getId(), level);
	}

	@Override
	public String toString() {
		return amount + "x " + type + (enchantments.isEmpty() ? "" : " enchantments " + enchantments);
	}
}

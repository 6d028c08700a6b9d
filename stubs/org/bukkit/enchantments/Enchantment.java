// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.enchantments;

public class Enchantment {

	private final int id;

	private Enchantment(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Any id gives an enchantment; Bukkit returns null for an unknown one.
	 */
	public static Enchantment getById(int id) {
		return new Enchantment(id);
	}
}

// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit;

/** Materials with their legacy numeric ids (only those the config, README and tests use). */
public enum Material {
	AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), DIAMOND(264), DIAMOND_SWORD(276);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** null for an unknown id */
	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}
}

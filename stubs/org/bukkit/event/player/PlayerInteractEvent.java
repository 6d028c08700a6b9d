// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event {

	/** clicked is null for a click into the air. */
	public PlayerInteractEvent(Player player, Block clicked) {
		super(player, clicked);
	}

	public Block getClickedBlock() {
		return block;
	}
}

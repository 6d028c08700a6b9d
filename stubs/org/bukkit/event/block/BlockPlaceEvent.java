// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {

	public BlockPlaceEvent(Player player, Block placed) {
		super(player, placed);
	}

	public Block getBlock() {
		return block;
	}
}

// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.event;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** A player's act on a block (here the common part of both events that the plug-in handles). */
public abstract class Event {

	private final Player player;
	protected final Block block;
	private boolean cancelled;

	protected Event(Player player, Block block) {
		this.player = player;
		this.block = block;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}

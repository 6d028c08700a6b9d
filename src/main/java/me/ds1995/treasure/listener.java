/*
 * Records treasure blocks in an SQLite locations table and rewards players who click them. Placing
 * a block while holding an item whose display name is "Treasure" inserts its coordinates, world
 * and type under the next id. Clicking a block looks up rows at the same coordinates, deletes the
 * matching ones, runs treasure and turns the block to air. treasure picks a random numbered entry
 * under Treasures in Treasure.yaml, gives its items, runs its console commands, broadcasts Message
 * with its placeholders filled, and adds one to the player's count in a players table. Both
 * connections are static fields opened per event and closed when it finishes.
 */
package me.ds1995.treasure;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class listener implements Listener {
	
	/**
	 * Static, so every listener instance shares it; connectloc replaces it on each event, and the
	 * handlers and treasure all use whichever connection was opened last.
	 */
	public static Connection connectlocation;
	public static Connection connectplayer;
	
	/**
	 * Opens a new connection on each call; if the connection fails, the field keeps its previous
	 * value and the error is only printed.
	 */
	public void connectloc() {

		try {
            connectlocation = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Locations.db");
        } catch (SQLException e) {
        	System.out.println("Can't connect to locations database");
            e.printStackTrace();
        }
		
	}
	
	public void connectplay() {

		try {
			connectplayer = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/Players.db");
        } catch (SQLException e) {
        	System.out.println("Can't connect to player database");
            e.printStackTrace();
        }
		
	}
	
	/**
	 * Reacts only when the held item's display name is "Treasure", ignoring case; a player without
	 * treasure.create has the placement cancelled and gets no row.
	 */
	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		
		Player p = e.getPlayer();
		
		ItemStack is = p.getItemInHand();
		ItemMeta im = is.getItemMeta();
		String ims = im.getDisplayName();
		
		if(ims != null) {
			if(ims.equalsIgnoreCase("Treasure")) {
				if(!p.hasPermission("treasure.create")) {
					p.sendMessage("You can't create a treasure");
					e.setCancelled(true);
				}
				else {
					try {
						connectloc();
						Statement s = connectlocation.createStatement();
						
						String count = "SELECT COUNT(*) AS numbers FROM locations";
						
						ResultSet rs = s.executeQuery(count);
						int amount = rs.getInt("numbers");
						
						int id = 0;
										
						// The new id is the highest stored id plus one, or 1 for an empty table;
						// with ids 1, 2 and 5 stored, the new block gets 6, so gaps are not
						// reused.
						if(amount > 0) {
							String select = "SELECT MAX(id) AS high FROM locations";
							
							ResultSet rs2 = s.executeQuery(select);
							id = rs2.getInt("high");
						}
						
						id = id + 1;
						
						Block b = e.getBlock();
						
						int x = b.getX();
						int y = b.getY();
						int z = b.getZ();
						String world = b.getWorld().getName();
						// Stored as the material name so the click handler can compare it with the
						// clicked block's type name.
						String block = b.getType().name();
						String add = "INSERT INTO locations VALUES (?, ?, ?, ?, ?, ?)";
						
						rs.close();
						PreparedStatement ps = connectlocation.prepareStatement(add);
						ps.setInt(1, id);
						ps.setInt(2, x);
						ps.setInt(3, y);
						ps.setInt(4, z);
						ps.setString(5, world);
						ps.setString(6, block);
						ps.executeUpdate();
						ps.close();
						s.close();
						connectlocation.close();
						
						p.sendMessage("Treasure created!");
									
					} catch (SQLException e1) {
						p.sendMessage("Something went wrong! Check your console!");
						e1.printStackTrace();
						// Cancelling on a database error keeps the world from holding a treasure
						// block that has no row.
						e.setCancelled(true);
						try {
							connectlocation.close();
						} catch (SQLException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Runs for every click on a block; SQL narrows rows by x, y and z only, and the loop then
	 * filters by world and block type.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e)
	{
		
		Block b = e.getClickedBlock();
		Player p = e.getPlayer();
		
		if(b == null) { return; }
			
		int x = b.getX();
		int y = b.getY();
		int z = b.getZ();
		
		String world = b.getWorld().getName();
		
		try
		{
			connectloc();
			
			Statement s = connectlocation.createStatement();
						
			// The count is checked first so the row query runs only when something exists at these
			// coordinates.
			String count = "SELECT COUNT(*) AS count FROM locations WHERE x=" + x + " AND y=" + y + " AND z=" + z;
			
			String select = "SELECT * FROM locations WHERE x=" + x + " AND y=" + y + " AND z=" + z;
			
			ResultSet rs = s.executeQuery(count);
		
			int amount = rs.getInt("count");
			
			if(amount > 0)
			{
										
				ResultSet rs2 = s.executeQuery(select);
								
				while(rs2.next())
				{					
					
					// An empty world or block column matches any world or block
					if((rs2.getString("world").isEmpty() || rs2.getString("world").equalsIgnoreCase(world)) && (rs2.getString("block").isEmpty() || rs2.getString("block").equalsIgnoreCase(b.getType().name())))
					{														
					
						// Permission is checked once per matching row, so a player without
						// treasure.collect gets the denial message and a cancelled event for each
						// match.
						if(p.hasPermission("treasure.collect"))
						{
							
							
								int id = rs2.getInt("id");
								
								String remove = "DELETE FROM locations WHERE id=" + id;
															
								// The row is deleted before treasure runs, so a {amount left}
								// count taken inside treasure already excludes this treasure.
								s.executeUpdate(remove);
								
								treasure(p);
								
								// Clearing the block stops the same spot from being clicked again
								// as a treasure.
								b.setType(Material.AIR);
								
							}
							
							else {
								
								p.sendMessage("You may not collect treasures!");
								e.setCancelled(true);
	
							}
						
					}
					
				}
						
				rs2.close();
				
			}
			
			rs.close();
			s.close();
			connectlocation.close();
			
		} catch (SQLException e1)
		{
						
			e.getPlayer().sendMessage("Something went wrong! Contact a moderator!");
			e1.printStackTrace();
			try {
				connectlocation.close();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
		
	}
		
	/**
	 * Must run while connectlocation is open, because the {amount left} placeholder queries it;
	 * the players database is opened and closed here.
	 */
	private void treasure(Player p)
	{
		
		// Entries under Treasures are reached by number, so they must be keyed "1" to "n"; an
		// empty section makes nextInt(0) throw IllegalArgumentException.
		int count = Treasure.yaml.getConfigurationSection("Treasures").getKeys(false).size();
										
		Random treasure = new Random();
												
		// With three keys, number is 1, 2 or 3.
		int number = treasure.nextInt(count) + 1;
												
		String number2 = Integer.toString(number);
				
		String given = "";
		
		if(Treasure.yaml.contains("Treasures." + number2 + ".items"))
		{
										
			List<String> list = Treasure.yaml.getStringList("Treasures." + number2 + ".items");
														
			PlayerInventory pi = p.getInventory();
			
			for(String item : list)
			{	
								
				ItemStack is = null;
				
				// Format "id:amount enchId:level ...", where "~" picks a random block or amount
				if(item.contains(" "))
				{
										
					int itemid = 0;
					int amount = 0;
					
					String[] itemsplit = item.split(" ");
					
					for(String itemsplit2 : itemsplit)
					{
												
						// The first token is the item and amount; every later token is an
						// enchantment.
						if(itemsplit2 == itemsplit[0])
						{
							
							String[] item2 = itemsplit2.split(":");
							
							// A "~" id picks from the "Random blocks" list, numbered from 1; with
							// four entries, nextInt(4) + 1 gives a key from 1 to 4, and each entry
							// must parse as an integer id.
							if(item2[0].contains("~"))
							{	
								
								List<String> list1 = Treasure.yaml.getStringList("Random blocks");
								
								HashMap<Integer, String> hm = new HashMap<Integer, String>();
								
								int hm2 = 0;
								
								for(String list2 : list1)
								{
																
									hm2 = hm2 + 1;
									
									hm.put(hm2, list2);
									
								}
																
									Random hm3 = new Random();
									
									int hmn = hm3.nextInt(hm2) + 1;
									
									itemid = Integer.valueOf(hm.get(hmn));
								
							}
							
							else {
							
								itemid = Integer.valueOf(item2[0]);
								
							}
												
							// "~5" gives an amount from 1 to 5, while a bare "~" uses "Maximum
							// random amount" as the upper bound.
							if(item2[1].contains("~"))
							{
								
								String item2b = item2[1].replace("~", "");
								
								int max = 0;
								
								if(!item2b.isEmpty())
								{
									max = Integer.valueOf(item2b);
								}
								
								else {
								
									max = Treasure.yaml.getInt("Maximum random amount");
									
								}
								
								Random ma = new Random();
								
								amount = ma.nextInt(max) + 1;
								
							}
							
							else {
								
								amount = Integer.valueOf(item2[1]);
								
							}
							
							is = new ItemStack(itemid, amount);
														
						}
						
						else {
							
							// Each enchantment token is "enchantId:level"; the unsafe add allows
							// levels above the enchantment's normal maximum.
							String[] ench = itemsplit2.split(":");
							
							int encha = Integer.valueOf(ench[0]);
							int enchb = Integer.valueOf(ench[1]);
							
							Enchantment enchant = Enchantment.getById(encha);
							
							is.addUnsafeEnchantment(enchant, enchb);
							
						}
																									
					}
								
						pi.addItem(is);
						// The material name is looked up only for the broadcast text, not for the
						// item given.
						String material = Material.getMaterial(itemid).name();
						p.updateInventory();
						// given collects " 3x STONE"-style text for the {items} placeholder.
						given = given + " " + amount + "x " + material;
					
				}
												
				else {
																				
					// The form without spaces, "id:amount", is parsed the same way as the first
					// token above but takes no enchantments.
					String[] item2 = item.split(":");
									
						int itemid = 0;
						int amount = 0;
																	
							if(item2[0].contains("~"))
							{	
													
								List<String> list1 = Treasure.yaml.getStringList("Random blocks");
																									
									HashMap<Integer, String> hm = new HashMap<Integer, String>();
																									
									int hm2 = 0;
									
									for(String list2 : list1)
									{
																											
										hm2 = hm2 + 1;
																											
										hm.put(hm2, list2);											
																											
									}
																											
									Random hm3 = new Random();
																											
									int hmn = hm3.nextInt(hm2) + 1;
																											
									itemid = Integer.valueOf(hm.get(hmn));											
											
							}
													
							else {													
																		
								itemid = Integer.valueOf(item2[0]);
																											
							}
																									
							if(item2[1].contains("~"))
							{
																											
								String item2b = item2[1].replace("~", "");
																										
								int max = 0;
									
								if(!item2b.isEmpty())
								{
										
									max = Integer.valueOf(item2b);
										
								}											
																										
								else {
																										
									max = Treasure.yaml.getInt("Maximum random amount");
																											
								}
																										
								Random ma = new Random();
																										
								amount = ma.nextInt(max) + 1;
																										
							}
														
							else {
																										
								amount = Integer.valueOf(item2[1]);
																										
							}
														
							is = new ItemStack(itemid, amount);
							pi.addItem(is);
							String material = Material.getMaterial(itemid).name();
							p.updateInventory();
							given = given + " " + amount + "x " + material;
						
					}
										
				}
										
		}
						
		// Commands run as the console sender, with {player} replaced by the collecting player's
		// name.
		if(Treasure.yaml.contains("Treasures." + number2 + ".commands"))
		{
						
							List<String> commands = Treasure.yaml.getStringList("Treasures." + number2 + ".commands");
																	
								for(String com : commands)
								{
																		
									if(com.contains("{player}"))
									{												
										String player = p.getName();										
										com = com.replace("{player}", player);												
									}
																		
									Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), com);
																		
								}
						
		}
						
						
		// Message is broadcast to the whole server, not only to the collector.
		String message = Treasure.yaml.getString("Message");
						
						
		if(message.contains("{name}"))
		{
							
								
								
			String player = p.getName();
								
			message = message.replace("{name}", player);
								
		}
		
		if(message.contains("{amount left}"))
		{
																				
			// The caller's connectlocation is still open, so the count runs on it.
													
			try
			{
													
				Statement s = connectlocation.createStatement();
													
				String collect = "SELECT COUNT(*) AS left FROM locations";
													
				ResultSet rs = s.executeQuery(collect);	
													
				// The count is taken after this treasure's row was deleted, so two stored
				// treasures before collection show as 1.
				int left = rs.getInt("left");
									
				message = message.replace("{amount left}", Integer.toString(left));
								
				rs.close();
									
				s.close();
			
			} catch (SQLException e1) {			
				
				e1.printStackTrace();
			}
		
		}
				
		// given starts with a space, so two items read as " 3x STONE 1x DIAMOND"; when nothing was
		// given it becomes "nothing".
		if(message.contains("{items}"))
		{
						
							if(given.isEmpty())
							{
							
								given = "nothing";
							
							}
						
			message = message.replace("{items}", given);
								
		}
						
		Bukkit.getServer().broadcastMessage(message);
		
		// The players database is opened only after the broadcast and is closed at the end of this
		// method or in the catch.
		connectplay();
		
        try {

			Statement s = connectplayer.createStatement();
			
			String playername = p.getName();
			
			// Quotes are doubled so the name stays inside its SQL string literal
			String safename = playername.replace("'", "''");
			
			String playercount = "SELECT COUNT(*) AS done FROM players WHERE player='" + safename + "'";
			String playerrow = "SELECT * FROM players WHERE player='" + safename + "'";

			ResultSet rs = s.executeQuery(playercount);
			int found;
			
			// A player with an existing row has found increased by one; a player seen for the
			// first time is inserted with found set to 1.
			if(rs.getInt("done") > 0) {
				
				ResultSet rsr = s.executeQuery(playerrow);
				
				found = rsr.getInt("found");

				while(rsr.next())
				{
					// The stored value is read and incremented before the update, so a stored 4 is
					// written back as 5.
					found = rsr.getInt("found");

					found = found + 1;

					String back = "UPDATE players SET found=" + found + " WHERE player='" + safename + "'";

					s.executeUpdate(back);
					
				}

			}
			
			else {

				found = 1;
				
				// The inserted row holds two values, the escaped name and the count.
				String back = "INSERT INTO players VALUES ('" + safename + "', " + found + ")";

				s.executeUpdate(back);
						
			}
			
			rs.close();

			s.close();
			
			connectplayer.close();

		} catch (SQLException e1) {
			e1.printStackTrace();
			try {
				connectplayer.close();
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
		}
		
	}
	
}

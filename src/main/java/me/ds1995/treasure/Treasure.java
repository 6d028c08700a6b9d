/*
 * Enables the plug-in: writes the default config when none exists, exposes it through the static
 * yaml field, makes sure the Database folder and both tables exist, then registers the listener
 * for events.
 */
package me.ds1995.treasure;

import java.io.File;
import java.sql.SQLException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Treasure extends JavaPlugin {
	
	public static FileConfiguration yaml;
	
	@Override
	public void onEnable() {
		
		saveDefaultConfig();
		yaml = getConfig();
		
		new File(getDataFolder(), "Database").mkdirs();
		
		listener l = new listener();
		
		try {
			l.connectloc();
			listener.connectlocation.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS locations (id INTEGER, x INTEGER, y INTEGER, z INTEGER, world TEXT, block TEXT)");
			listener.connectlocation.close();
			
			l.connectplay();
			listener.connectplayer.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS players (player TEXT, found INTEGER)");
			listener.connectplayer.close();
		} catch (SQLException e) {
			// A failed table creation is only printed, and the listener is still registered below.
			e.printStackTrace();
		}
		
		getServer().getPluginManager().registerEvents(l, this);
		
	}
	
}

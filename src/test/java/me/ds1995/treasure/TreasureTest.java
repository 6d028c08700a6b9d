package me.ds1995.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.bukkit.StandInServer;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.After;
import org.junit.Test;

public class TreasureTest {

	/**
	 * One treasure gives two of item 264 and runs a console command with the player's name; the
	 * message joins name, items and the count left with colons.
	 */
	private static final String REWARD = "Treasures:\n  1:\n    items: ['264:2']\n    commands: ['give {player} 1']\n"
			+ "Message: '{name}:{items}:{amount left}'\n";

	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	/** Loads the plug-in with the given config (null: the default one) and empty databases. */
	private void start(String config) throws Exception {
		File file = new File("plugins/Treasure Block/config.yml");
		// Deleting first makes saveDefaultConfig copy the jar's default when config is null;
		// otherwise the file written here is found and kept.
		file.delete();
		if (config != null) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), config.getBytes("UTF-8"));
		}
		// Autoflush sends each println to the buffer at once, and swapping before the server is
		// built captures output from enabling too.
		System.setOut(new PrintStream(out, true));
		server = new StandInServer();
		// Runs after the server so the plug-in has already created the tables; it clears rows left
		// by earlier tests.
		query("Locations", "DELETE FROM locations");
		query("Players", "DELETE FROM players");
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	private String run(String... lines) {
		// Resetting leaves only what these lines printed in the result.
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return out.toString();
	}

	/** The rows, one a line with columns joined by "|". */
	private static String query(String database, String sql) throws SQLException {
		StringBuilder rows = new StringBuilder();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:plugins/Treasure Block/Database/" + database + ".db");
				Statement s = c.createStatement()) {
			// execute is true only when the statement yields a result set, so a DELETE gives an
			// empty string.
			if (s.execute(sql)) {
				ResultSet rs = s.getResultSet();
				while (rs.next()) {
					// JDBC numbers columns from 1, so a row with id 1 and x 5 becomes "1|5".
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						rows.append(i > 1 ? "|" : "").append(rs.getString(i));
					}
					rows.append("\n");
				}
			}
		}
		return rows.toString();
	}

	/** How many files this process holds open under the given name. */
	private static int openFiles(String name) throws Exception {
		int open = 0;
		// Each entry of /proc/self/fd (on Linux) links to an open file, and the canonical path
		// resolves that link.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			open += fd.getCanonicalPath().endsWith(name) ? 1 : 0;
		}
		return open;
	}

	@Test
	public void startLoadsDefaultConfigAndCreatesTables() throws Exception {
		start(null);
		// The jar's default config has treasures 1 and 2, listed in file order.
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(Treasure.yaml.getConfigurationSection("Treasures").getKeys(false).toArray()));
		assertEquals(Arrays.asList("276:1 16:5", "~:~"), Treasure.yaml.getStringList("Treasures.1.items"));
		assertEquals(5, Treasure.yaml.getInt("Maximum random amount"));
		assertEquals("", query("Locations", "SELECT id, x, y, z, world, block FROM locations"));
		assertEquals("", query("Players", "SELECT player, found FROM players"));
	}

	@Test
	public void createStoresTheTreasure() throws Exception {
		start(REWARD);
		// The item name matches without regard to case, so "tReAsUrE" is stored as well.
		String said = run("perm Steve treasure.create", "place Steve world 1 64 1 STONE Treasure", "place Steve nether 5 10 -2 DIRT tReAsUrE");
		assertEquals("[to Steve] Treasure created!\ncancelled: false\n[to Steve] Treasure created!\ncancelled: false\n", said);
		// Ids count up from 1 in placing order.
		assertEquals("1|1|64|1|world|STONE\n2|5|10|-2|nether|DIRT\n", query("Locations", "SELECT * FROM locations"));
	}

	@Test
	public void collectGivesTheReward() throws Exception {
		start(REWARD);
		run("perm Steve treasure.create", "place Steve world 1 64 1 STONE Treasure", "perm Steve treasure.collect");
		String said = run("click Steve world 1 64 1 STONE", "inv Steve");
		// The command runs before the broadcast, {amount left} is 0 because the only treasure was
		// taken, and the block turns to air.
		assertEquals("[console command] give Steve 1\n[broadcast] Steve: 2x DIAMOND:0\ncancelled: false, block: AIR\n[2x DIAMOND]\n", said);
		assertEquals("", query("Locations", "SELECT * FROM locations"));
		assertEquals("Steve|1\n", query("Players", "SELECT * FROM players"));
		// No handle on the locations database may stay open after a collect.
		assertEquals(0, openFiles("Locations.db"));
	}

	@Test
	public void refusedAndOtherItemsStoreNothing() throws Exception {
		start(REWARD);
		// Without treasure.create the place is cancelled; an unnamed or differently named item
		// passes through uncancelled, and neither is stored.
		assertEquals("[to Alex] You can't create a treasure\ncancelled: true\n", run("place Alex world 1 64 1 STONE Treasure"));
		assertEquals("cancelled: false\ncancelled: false\n", run("perm Steve treasure.create", "place Steve world 1 64 1 STONE", "place Steve world 1 64 1 STONE Chest"));
		assertEquals("", query("Locations", "SELECT * FROM locations"));
	}

	@Test
	public void clicksThatCollectNothing() throws Exception {
		start(REWARD);
		run("perm Steve treasure.create", "place Steve world 1 64 1 STONE Treasure", "perm Alex treasure.collect");
		// Holding only treasure.create is not enough to collect, so the click is cancelled and the
		// block stays.
		assertEquals("[to Steve] You may not collect treasures!\ncancelled: true, block: STONE\n", run("click Steve world 1 64 1 STONE"));
		// These clicks miss in turn on world name, block type and x coordinate, so none of them
		// collects.
		String said = run("click Alex nether 1 64 1 STONE", "click Alex world 1 64 1 DIRT", "click Alex world 2 64 1 STONE");
		assertEquals("cancelled: false, block: STONE\ncancelled: false, block: DIRT\ncancelled: false, block: STONE\n", said);
		out.reset();
		// A click into the air has a null block and must print nothing.
		server.callEvent(new PlayerInteractEvent(server.player("Alex"), null));
		assertEquals("", out.toString());
		assertEquals("1|1|64|1|world|STONE\n", query("Locations", "SELECT * FROM locations"));
	}

	@Test
	public void randomBlocksAmountsAndEnchantments() throws Exception {
		// "~:~1" takes a random block from Random blocks (4) with an amount up to 1, plus
		// enchantments 16 at level 5 and 34 at level 3; "~:~" takes one without enchantments.
		start("Treasures:\n  1:\n    items: ['~:~1 16:5 34:3', '~:~', '3:1']\nRandom blocks: [4]\nMaximum random amount: 1\nMessage: '{items}'\n");
		run("perm Steve treasure.create", "place Steve world 1 64 1 STONE Treasure", "perm Steve treasure.collect");
		String said = run("click Steve world 1 64 1 STONE", "inv Steve");
		// Each item is written with a leading space, so the message starts with one.
		assertTrue(said, said.startsWith("[broadcast]  1x COBBLESTONE 1x COBBLESTONE 1x DIRT\n"));
		assertTrue(said, said.endsWith("[1x COBBLESTONE enchantments {16=5, 34=3}, 1x COBBLESTONE, 1x DIRT]\n"));
	}

	@Test
	public void messageWithoutItemsAndCountsOfFoundAndLeft() throws Exception {
		start("Treasures:\n  1:\n    commands: ['say hi']\nMessage: '{name}:{items}:{amount left}'\n");
		run("perm Steve treasure.create", "perm Steve treasure.collect");
		run("place Steve world 1 64 1 STONE Treasure", "place Steve world 2 64 1 STONE Treasure", "place Steve world 3 64 1 STONE Treasure");
		// With no items the message reads "nothing"; two of the three placed treasures remain.
		assertTrue(run("click Steve world 1 64 1 STONE").contains("[broadcast] Steve:nothing:2\n"));
		assertTrue(run("click Steve world 2 64 1 STONE").contains("[broadcast] Steve:nothing:1\n"));
		// Repeated finds update Steve's single row rather than adding new ones.
		assertEquals("Steve|2\n", query("Players", "SELECT * FROM players"));
	}
}

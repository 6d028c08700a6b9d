// Stand-in for the Minecraft server, which no registry here serves: it loads the plug-in as the host does,
// and its console turns lines from standard input into players' acts.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

	private final ConsoleCommandSender console = new ConsoleCommandSender() {
	};
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Map<String, StandInPlayer> players = new HashMap<String, StandInPlayer>();

	/** Reads plugin.yml from the classpath, creates its main class, sets its data folder and enables it. */
	public StandInServer() throws ReflectiveOperationException {
		Bukkit.server = this;
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File("plugins", (String) description.get("name")));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			server.handle(line);
		}
	}

	/**
	 * perm PLAYER PERMISSION | inv PLAYER | click PLAYER WORLD X Y Z MATERIAL
	 * | place PLAYER WORLD X Y Z MATERIAL [ITEM NAME...]
	 */
	public void handle(String line) {
		String[] a = line.trim().split(" +", 8);
		try {
			StandInPlayer player = player(a[1]);
			if (a[0].equals("perm")) {
				player.permissions.add(a[2]);
			} else if (a[0].equals("inv")) {
				System.out.println(player.inventory);
			} else {
				StandInBlock block = new StandInBlock(a[2], Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]), Material.valueOf(a[6]));
				Event event;
				if (a[0].equals("place")) {
					player.hand = new ItemStack(block.type.getId(), 1);
					player.hand.name = a.length > 7 ? a[7] : null;
					event = new BlockPlaceEvent(player, block);
				} else if (a[0].equals("click")) {
					event = new PlayerInteractEvent(player, block);
				} else {
					throw new IllegalArgumentException(a[0]);
				}
				callEvent(event);
				System.out.println("cancelled: " + event.isCancelled() + (a[0].equals("click") ? ", block: " + block.type : ""));
			}
		} catch (RuntimeException e) {
			System.out.println("Can't read '" + line + "': " + e);
		}
	}

	public StandInPlayer player(String name) {
		return players.computeIfAbsent(name, StandInPlayer::new);
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// Only prints the command line and reports success, where Bukkit runs the command and
		// returns whether it was handled.
		System.out.println("[console command] " + commandLine);
		return true;
	}

	public int broadcastMessage(String message) {
		System.out.println("[broadcast] " + message);
		// Messages no one and returns the count of known players, whereas Bukkit sends the message
		// to permitted online users and returns how many got it.
		return players.size();
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	/** Invokes each registered @EventHandler method whose parameter takes the event. */
	public void callEvent(Event event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						System.out.println("Could not pass " + event.getClass().getSimpleName() + " to the plug-in");
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static class StandInPlayer implements Player {

		private final String name;
		final Set<String> permissions = new HashSet<String>();
		ItemStack hand;
		final List<ItemStack> inventory = new ArrayList<ItemStack>();

		StandInPlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}

		public void sendMessage(String message) {
			System.out.println("[to " + name + "] " + message);
		}

		public ItemStack getItemInHand() {
			return hand;
		}

		public PlayerInventory getInventory() {
			// Every item fits, so the returned map of leftovers is always empty, whereas Bukkit
			// lists the stacks that did not fit.
			return items -> {
				inventory.addAll(Arrays.asList(items));
				return new HashMap<Integer, ItemStack>();
			};
		}

		/**
		 * The body is empty, whereas Bukkit resends the inventory to the client.
		 */
		public void updateInventory() {
		}
	}

	static class StandInBlock implements Block {

		private final String world;
		private final int x, y, z;
		Material type;

		StandInBlock(String world, int x, int y, int z, Material type) {
			this.world = world;
			this.x = x;
			this.y = y;
			this.z = z;
			this.type = type;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getZ() {
			return z;
		}

		public World getWorld() {
			return () -> world;
		}

		public Material getType() {
			return type;
		}

		public void setType(Material type) {
			this.type = type;
		}
	}
}

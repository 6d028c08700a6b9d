// Stand-in for the Minecraft server's Bukkit API, which no registry here serves.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** YAML read by snakeyaml; paths are dotted ("Treasures.1.items") and keys read as strings. */
public class FileConfiguration implements ConfigurationSection {

	private final Map<?, ?> map;

	public FileConfiguration(Map<?, ?> map) {
		this.map = map == null ? new LinkedHashMap<Object, Object>() : map;
	}

	private Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			Object found = null;
			if (value instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					if (String.valueOf(entry.getKey()).equals(key)) {
						found = entry.getValue();
					}
				}
			}
			value = found;
		}
		return value;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new FileConfiguration((Map<?, ?>) value) : null;
	}

	/**
	 * deep is ignored, so only top-level keys come back; Bukkit adds nested paths when it is true.
	 */
	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for (Object key : map.keySet()) {
			keys.add(String.valueOf(key));
		}
		return keys;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				list.add(String.valueOf(item));
			}
		}
		return list;
	}
}

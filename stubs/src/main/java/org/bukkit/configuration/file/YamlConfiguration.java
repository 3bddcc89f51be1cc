// Stand-in for the Bukkit server API: a YAML file or section read with SnakeYAML, keys in file order.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	final Map<?, ?> map;

	YamlConfiguration(Map<?, ?> map) {this.map=map==null?new HashMap<>():map;}

	public static YamlConfiguration loadConfiguration(File file) {
		try(InputStream in=new FileInputStream(file)) {return new YamlConfiguration(new Yaml().load(in));}
		catch (IOException e) {return new YamlConfiguration(null);}
	}

	Object get(String path) {
		Object o=map;
		for(String k:path.split("\\."))o=o instanceof Map?((Map<?, ?>) o).get(k):null;
		return o;
	}

	public String getString(String path) {Object o=get(path);return o==null?null:o.toString();}
	public int getInt(String path) {Object o=get(path);return o instanceof Number?((Number) o).intValue():0;}
	public YamlConfiguration getConfigurationSection(String path) {Object o=get(path);return o instanceof Map?new YamlConfiguration((Map<?, ?>) o):null;}
	/**
	 * Here deep is ignored and only top-level keys come back, whereas in Bukkit true also lists
	 * nested paths.
	 */
	public Set<String> getKeys(boolean deep) {Set<String> keys=new LinkedHashSet<>();for(Object k:map.keySet())keys.add(k.toString());return keys;}
}

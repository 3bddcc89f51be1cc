// Stand-in for the CraftBukkit v1_12_R1 server, its console for one player, and the resource pack host.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import org.bukkit.*;
import org.bukkit.command.Command;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

import com.sun.net.httpserver.HttpServer;

public class CraftServer implements Server, BukkitScheduler, PluginManager {
	public final JavaPlugin plugin;
	final Map<String, Map<String, String>> commands;
	final List<Listener> listeners=new ArrayList<>();
	final Map<Integer, Runnable> tasks=new LinkedHashMap<>();
	int ticks, lastId;

	/** Enables the plug-in that plugin.yml names, its data folder in plugins. */
	public CraftServer(File plugins) throws ReflectiveOperationException {
		Bukkit.setServer(this);
		Map<String, ?> description=new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		commands=(Map<String, Map<String, String>>) description.get("commands");
		plugin=(JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(new File(plugins, (String) description.get("name")));
		plugin.onEnable();
	}

	public BukkitScheduler getScheduler() {return this;}
	public PluginManager getPluginManager() {return this;}
	public void registerEvents(Listener listener, Plugin plugin) {listeners.add(listener);}
	public synchronized void cancelTask(int taskId) {tasks.remove(taskId);}

	public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		int id=++lastId;
		long[] next={ticks+delay};
		// A delay of 0 never fires here, because tick advances ticks before comparing. Bukkit runs
		// such a task on the next tick.
		tasks.put(id, () -> {if(ticks==next[0]) {next[0]+=period;task.run();}});
		return () -> id;
	}

	public synchronized void tick() {
		ticks++;
		for(Runnable t:new ArrayList<>(tasks.values()))if(tasks.containsValue(t))t.run();
	}

	public synchronized void dispatch(Player player, String line) {
		String[] words=line.trim().split(" +");
		Map<String, String> command=commands.get(words[0]);
		if(command==null)player.sendMessage("Unknown command.");
		else if(!plugin.onCommand(player, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length)))player.sendMessage(command.get("usage").replace("<command>", words[0]));
	}

	public synchronized void quit(Player player) throws ReflectiveOperationException {
		// Invokes every @EventHandler method with a PlayerQuitEvent, whatever its parameter type.
		// Bukkit calls only the handlers for that event type.
		for(Listener l:listeners)for(Method m:l.getClass().getMethods())if(m.isAnnotationPresent(EventHandler.class))m.invoke(l, new PlayerQuitEvent(player));
	}

	/** The pack host: GET /<ID>.zip gives that file of folder, or 404. */
	public static String servePacks(File folder) throws IOException {
		HttpServer http=HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			File f=new File(folder, new File(x.getRequestURI().getPath()).getName());
			x.sendResponseHeaders(f.isFile()?200:404, f.isFile()?f.length():-1);
			if(f.isFile())Files.copy(f.toPath(), x.getResponseBody());
			x.close();
		});
		http.start();
		return "http://127.0.0.1:"+http.getAddress().getPort()+"/";
	}

	/** The console: a line is the player's command; quit ends. */
	public static void main(String[] args) throws Exception {
		System.setProperty("spoticraft.packs", servePacks(new File("stubs/packs")));
		CraftServer server=new CraftServer(new File("plugins"));
		CraftPlayer player=new CraftPlayer("Steve");
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
		for(String line;(line=in.readLine())!=null&&!line.equals("quit");)server.dispatch(player, line);
		server.quit(player);
		System.exit(0);
	}
}

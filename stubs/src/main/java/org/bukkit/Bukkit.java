// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.scheduler.BukkitScheduler;

/**
 * Gives static access to one settable server; setting it again replaces it, where Bukkit throws.
 */
public final class Bukkit {
	static Server server;

	public static Server getServer() {return server;}
	public static void setServer(Server s) {server=s;}
	public static BukkitScheduler getScheduler() {return server.getScheduler();}
	public static Logger getLogger() {return Logger.getLogger("Minecraft");}
}

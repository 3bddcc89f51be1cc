// Stand-in for the Bukkit server API.
package org.bukkit.scheduler;

public interface BukkitTask {
	int getTaskId();
}

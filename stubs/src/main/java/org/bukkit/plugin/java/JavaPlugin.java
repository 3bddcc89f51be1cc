// Stand-in for the Bukkit server API: the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	File dataFolder;

	public final void init(File dataFolder) {this.dataFolder=dataFolder;}
	public File getDataFolder() {return dataFolder;}
	public Server getServer() {return Bukkit.getServer();}
	public void onEnable() {}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {return false;}

	public void saveResource(String path, boolean replace) {
		File f=new File(dataFolder, path);
		f.getParentFile().mkdirs();
		// Here an existing file is skipped silently, whereas Bukkit logs a warning.
		try(InputStream in=getClass().getClassLoader().getResourceAsStream(path)) {if(replace||!f.exists())Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);}
		catch (IOException e) {throw new UncheckedIOException(e);}
	}
}

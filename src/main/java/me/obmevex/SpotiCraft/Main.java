/*
 * Copies default files into the plug-in folder, builds one SpotiPlay from lang.yml, and maps each
 * /spoticraft word to SpotiPlay calls. The category, autoplay and stop words need no profile. The
 * next, previous and play words need one, and they reread that profile's category file from disk
 * each time. Any false return makes the server show the usage, and quitting stops the song and
 * drops the profile.
 */
package me.obmevex.SpotiCraft;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import me.obmevex.SpotiCraft.Manage.SpotiPlay;

/**
 * Starts SpotiPlay and runs /spoticraft
 */
public class Main extends JavaPlugin implements Listener {
	
	SpotiPlay spotiPlay;
	
	@Override
	public void onEnable() {
		// Only absent files are copied, so copies that were edited survive a restart.
		for(String f:new String[] {"lang.yml", "categories/Example.yml"})if(!new File(getDataFolder(), f).exists())saveResource(f, false);
		spotiPlay=new SpotiPlay(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "lang.yml")), this);
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	YamlConfiguration loadCategory(String name) {
		return YamlConfiguration.loadConfiguration(new File(getDataFolder(), "categories/"+name+".yml"));
	}
	
	/**
	 * Runs a sub-command of /spoticraft
	 * @return Whether it worked; false shows the usage
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(!(sender instanceof Player)||args.length==0)return false;
		Player p=(Player) sender;
		switch(args[0]) {
		case "category": return args.length>1&&spotiPlay.selectCategory(p, loadCategory(args[1]), args[1]);
		case "autoplay": spotiPlay.switchAutoPlay(p); return true;
		case "stop":
			if(!spotiPlay.isListeningMusic(p))return false;
			spotiPlay.stopSong(p);
			return true;
		}
		if(!spotiPlay.hasProfile(p))return false;
		YamlConfiguration ctg=loadCategory(spotiPlay.getCategory(p));
		switch(args[0]) {
		case "next": return spotiPlay.nextSong(p, ctg);
		case "previous": return spotiPlay.previousSong(p, ctg);
		case "play":
			// Allowing only 1 to 9 digits keeps parseInt within int range and rejects signs, as in
			// "play -1". An index past the last song is left to playSong to refuse.
			if(args.length>1&&!args[1].matches("\\d{1,9}"))return false;
			// Stopping first makes the old song's stop packet go out before the new sound.
			if(spotiPlay.isListeningMusic(p))spotiPlay.stopSong(p);
			return spotiPlay.playSong(p, ctg, args.length>1?Integer.parseInt(args[1]):spotiPlay.getSong(p));
		}
		return false;
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		if(spotiPlay.isListeningMusic(e.getPlayer()))spotiPlay.stopSong(e.getPlayer());
		spotiPlay.remProfile(e.getPlayer());
	}
}

/*
 * Tracks per-player music state on a Bukkit server and plays songs by sending server-internal
 * sound packets through reflection. Each player has a profile string holding a category name and
 * song index, plus an optional repeating timer task that counts down the song's Duration.
 * selectCategory sends the category's resource pack and resets the profile to song 0. playSong,
 * nextSong and previousSong update the profile, announce the song and call startSong, which reads
 * the index back from the profile. When the countdown ends, stopSong clears the timer and may
 * chain into nextSong.
 */
package me.obmevex.SpotiCraft.Manage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SpotiPlay {
	
	/**
	 * Plugin that owns the repeating timer tasks scheduled in startSong.
	 */
	Plugin plugin;
	/**
	 * Player name to profile string in the form "category//index", written by setProfile and
	 * parsed by getCategory and getSong.
	 */
	HashMap<String, String> playermusic;
	/**
	 * Player name to scheduler task id; a key is present only while a song timer is registered,
	 * which is what isListeningMusic checks.
	 */
	HashMap<String, Integer> playertasks;
	/**
	 * Names of players who toggled auto-play through switchAutoPlay.
	 */
	List<String> AutoPlayer;
	YamlConfiguration langFile;
	/**
	 * Key prefix for chat text looked up in langFile, e.g. "Message.Starting-music".
	 */
	String messagePath="Message.";
	
	public SpotiPlay(YamlConfiguration langF, Plugin pl) {
		plugin=pl;
		playermusic=new HashMap<String, String>();
		playertasks=new HashMap<String, Integer>();
		AutoPlayer=new ArrayList<String>();
		langFile=langF;
	}

	String addPrefix(String s) {
		// The language file's Prefix is prepended before '&' codes are translated, so color codes
		// in either part take effect.
		return ChatColor.translateAlternateColorCodes('&', langFile.getString("Prefix")+s);
	}
	
	/**
	 * Activates the categorie
	 * @return Whether the resourcepack is set
	 */
	public boolean selectCategory(Player p, YamlConfiguration ctg, String ctgName) {
		// The base address can be overridden with the spoticraft.packs system property; the
		// category's ID plus ".zip" is appended to it.
		String url=System.getProperty("spoticraft.packs", "https://download.nodecdn.net/containers/nodecraft/minepack/")+ctg.getString("ID")+".zip";
		try {
			URL myURL = new URL(url);
			HttpURLConnection myConnection = (HttpURLConnection) myURL.openConnection();
			// Only the status code is read and the connection is then closed; any code other than
			// 200 rejects the category without touching the profile.
			int responseCode=myConnection.getResponseCode();
			myConnection.disconnect();
			if(responseCode != 200) {
				return false;
			}
			// The profile is reset to song index 0 of the new category before the pack is sent.
			setProfile(p, ctgName, "0");
			p.setResourcePack(url);
			return true;
		} catch (IOException e) {
			// Network failures are logged and reported as false instead of being thrown to the
			// caller.
			Bukkit.getLogger().info(e.getMessage());
			return false;
		}
	}

	/**
	 * Causes player to listen previous music song
	 * @return Whether the player listened to music
	 */
	public boolean previousSong(Player p, YamlConfiguration ctg) {
		// The running timer is cancelled but its map entry is kept; startSong replaces it with the
		// new task id.
		if(isListeningMusic(p))Bukkit.getScheduler().cancelTask(playertasks.get(p.getName()));
		int songid=getSong(p);
		songid--;
		// Wraps backwards: with 5 songs, index 0 becomes 4.
		if(songid<0)songid=ctg.getConfigurationSection("Songs").getKeys(false).size()-1;
		return playSong(p, ctg, songid);
	}

	/**
	 * Causes player to listen next music song
	 * @return Whether the player listened to music
	 */
	public boolean nextSong(Player p, YamlConfiguration ctg) {
		if(isListeningMusic(p))Bukkit.getScheduler().cancelTask(playertasks.get(p.getName()));
		int songid=getSong(p);
		songid++;
		// Wraps forwards: with 5 songs, index 4 becomes 0.
		if(songid==ctg.getConfigurationSection("Songs").getKeys(false).size())songid=0;
		return playSong(p, ctg, songid);
	}

	public void switchAutoPlay(Player p) {
		if(AutoPlayer.contains(p.getName()))AutoPlayer.remove(p.getName());
		else AutoPlayer.add(p.getName());
	}

	/**
	 * Check if a player has auto-play enabled
	 * @return Whether the player has auto-play enabled
	 */
	public boolean hasAutoPlay(Player p) {return AutoPlayer.contains(p.getName());}
	
	public void newSong(Player p, YamlConfiguration ctg, String songName) {
		p.sendMessage(addPrefix(langFile.getString(messagePath+"Starting-music").replace("{song}", ctg.getString("Songs."+songName+".Name"))));
	}
	
	@SuppressWarnings("deprecation")
	public void startSong(final Player p, final YamlConfiguration ctgf) {
		try {
			// The song index is a position in the key order of the Songs section, so reordering
			// keys in the category file changes which song an index plays.
			String songid=ctgf.getString("Songs."+ctgf.getConfigurationSection("Songs").getKeys(false).toArray()[getSong(p)]+".ID");
			// Takes the fourth dot-separated segment of the server implementation's package name;
			// that segment names the internal package the packet classes live in.
			String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
			Object nmsPlayer = p.getClass().getMethod("getHandle").invoke(p);
			Object connection = nmsPlayer.getClass().getField("playerConnection").get(nmsPlayer);
			Object packet = null;
			// Servers whose version segment contains 1_8 or 1_7 use the named-sound packet, which
			// has no category argument; others use the custom sound packet in the RECORDS
			// category.
			if (version.contains("1_8") || version.contains("1_7")) {
				Class<?> packetPlayOutNamedSound = Class.forName("net.minecraft.server." + version + ".PacketPlayOutNamedSoundEffect");
				Constructor<?> packetPlayOutNamedSoundConstructor = packetPlayOutNamedSound.getConstructor(String.class, double.class, double.class, double.class, float.class, float.class);
				// Sound is placed at 0,0,0 with the largest float volume and pitch 1.
				packet = packetPlayOutNamedSoundConstructor.newInstance(songid, 0d, 0d, 0d, Float.MAX_VALUE, 1f);
			} else {
				Object records = Class.forName("net.minecraft.server." + version + ".SoundCategory").getDeclaredField("RECORDS").get(null);
				Class<?> packetPlayOutCustomSoundEffect = Class.forName("net.minecraft.server." + version + ".PacketPlayOutCustomSoundEffect");
				Constructor<?> packetPlayOutCustomSoundEffectConstructor = packetPlayOutCustomSoundEffect.getConstructor(String.class, Class.forName("net.minecraft.server." + version + ".SoundCategory"), double.class, double.class, double.class, float.class, float.class);
				packet = packetPlayOutCustomSoundEffectConstructor.newInstance(songid, records, 0d, 0d, 0d, Float.MAX_VALUE, 1f);
			}
			connection.getClass().getMethod("sendPacket", Class.forName("net.minecraft.server." + version + ".Packet")).invoke(connection, packet);
		} catch (IllegalAccessException|IllegalArgumentException|InvocationTargetException|NoSuchMethodException|SecurityException|ClassNotFoundException|InstantiationException|NoSuchFieldException e) {
			// Reflection failures are only printed, and the countdown timer is still scheduled
			// below.
			e.printStackTrace();
		}
		playertasks.put(p.getName(), Bukkit.getScheduler().runTaskTimer(plugin, new BukkitRunnable() {
			int songid=getSong(p);
			// Duration is read once when the task is created; with a period of 20 ticks it counts
			// seconds, so a Duration of 3 reaches zero on the third run, 60 ticks after
			// scheduling.
			float i=ctgf.getInt("Songs."+ctgf.getConfigurationSection("Songs").getKeys(false).toArray()[songid]+".Duration");
			@Override
			public void run() {
				i--;
				if(i==0) {
					stopSong(p);
					String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
					// On servers whose version segment contains 1_8, the next song starts whether
					// or not auto-play is on.
					if(hasAutoPlay(p)||version.contains("1_8"))nextSong(p, ctgf);
				}
			}
		}, 20, 20).getTaskId());
	}
	
	/**
	 * Causes player to listen a music song
	 * @return Whether the player listened to music
	 */
	public boolean playSong(Player p, YamlConfiguration ctg, int song) {
		// Only the upper bound is checked; callers pass an index that is already at least 0.
		if(ctg.getConfigurationSection("Songs").getKeys(false).size()>song) {
			// The profile must be updated before startSong, because startSong reads the song index
			// from it.
			setProfile(p, getCategory(p), String.valueOf(song));
			newSong(p, ctg, (String) ctg.getConfigurationSection("Songs").getKeys(false).toArray()[song]);
			startSong(p, ctg);
			return true;
		} else return false;
	}

	@SuppressWarnings("deprecation")
	public void stopSong(Player p) {
		try {
			ByteBuf buf = Unpooled.buffer();
			// The payload starts with one zero byte, followed by the two strings written below.
			buf.setByte(0, 0);
			buf.writerIndex(1);
			
			String version = Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
			Object nmsPlayer = p.getClass().getMethod("getHandle").invoke(p);
			Object connection = nmsPlayer.getClass().getField("playerConnection").get(nmsPlayer);
			Class<?> packetDataSerializer = Class.forName("net.minecraft.server." + version + ".PacketDataSerializer");
			Constructor<?> packetDataSerializerConstructor = packetDataSerializer.getConstructor(ByteBuf.class);
			Object dataSerializer = packetDataSerializerConstructor.newInstance(buf);
			dataSerializer.getClass().getMethod("a", String.class).invoke(dataSerializer, "");
			dataSerializer.getClass().getMethod("a", String.class).invoke(dataSerializer, "RECORDS");
			Class<?> packetPlayOutCustomPayload = Class.forName("net.minecraft.server."+version+".PacketPlayOutCustomPayload");
			Constructor<?> packetPlayOutCustomPayloadConstructor = packetPlayOutCustomPayload.getConstructor(String.class, packetDataSerializer);
			connection.getClass().getMethod("sendPacket", Class.forName("net.minecraft.server."+version+".Packet")).invoke(connection, packetPlayOutCustomPayloadConstructor.newInstance("MC|StopSound", dataSerializer));
		} catch (IllegalAccessException|IllegalArgumentException|InvocationTargetException|NoSuchMethodException|SecurityException|ClassNotFoundException|NoSuchFieldException|InstantiationException e) {
			e.printStackTrace();
		}
		// Unboxes the stored task id, so the player is expected to have a timer entry when this is
		// called.
		Bukkit.getScheduler().cancelTask(playertasks.get(p.getName()));
		playertasks.remove(p.getName());
	}

	/**
	 * Checks whether a player is listening music right now
	 * @return Whether the player is listening music
	 */
	public boolean isListeningMusic(Player p) {return playertasks.containsKey(p.getName());}
	
	/**
	 * Sets a profile to the player
	 */
	public void setProfile(Player p, String ctg, String song) {
		playermusic.put(p.getName(), ctg+"//"+song);
	}
	
	/**
	 * Check if a player has a profile
	 * @return Whether the player has a profile
	 */
	public boolean hasProfile(Player p) {return playermusic.containsKey(p.getName());}
	
	/**
	 * Removes an existing profile
	 */
	public void remProfile(Player p) {
		playermusic.remove(p.getName());
	}
	
	/**
	 * Get the category of the music profile
	 * @return Category name
	 */
	public String getCategory(Player p) {
		// Assumes a profile exists; for "Rock//2" this returns "Rock".
		return playermusic.get(p.getName()).split("//")[0];
	}
	
	/**
	 * Get the music that the player listens
	 * @return Song index within the category
	 */
	public int getSong(Player p) {
		// For "Rock//2" this parses 2; a missing profile or a non-numeric part makes this throw.
		return Integer.parseInt(playermusic.get(p.getName()).split("//")[1]);
	}
}

/*
 * Drives Main through the stub CraftServer as the player Steve and checks his chat messages, the
 * packets on his connection and his resource pack URL. One HTTP host per class serves a folder
 * that holds only example.zip. Each test gets a new server and data folder, so default files are
 * copied again and no profile carries over. The ticks helper advances the scheduler by hand, at 20
 * ticks per second of song time.
 */
package me.obmevex.SpotiCraft;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import me.obmevex.SpotiCraft.Manage.SpotiPlay;

public class MainTest {
	static final String USAGE="/spoticraft category <name> | play [index] | next | previous | stop | autoplay";
	static final String PLAYING="\u00A76[SpotiCraft] \u00A7fNow playing ", STOP="CustomPayload MC|StopSound [, , RECORDS]";
	@ClassRule public static TemporaryFolder tmp=new TemporaryFolder();
	static String packs;
	CraftServer server;
	CraftPlayer p=new CraftPlayer("Steve");
	/**
	 * This is the live list the stub connection appends to, so it also shows packets sent after
	 * this line.
	 */
	List<?> sent=p.getHandle().playerConnection.sent;

	@BeforeClass public static void servePacks() throws Exception {
		File folder=tmp.newFolder();
		new File(folder, "example.zip").createNewFile();
		System.setProperty("spoticraft.packs", packs=CraftServer.servePacks(folder));
	}

	@Before public void start() throws Exception {server=new CraftServer(tmp.newFolder());}

	SpotiPlay spotiPlay() {return ((Main) server.plugin).spotiPlay;}
	String last(List<?> l) {return l.get(l.size()-1).toString();}
	void ticks(int n) {while(n-->0)server.tick();}

	String run(String line) {
		server.dispatch(p, "spoticraft "+line);
		// Gives null before any message, and otherwise the latest one, which may come from an
		// earlier command.
		return p.messages.isEmpty()?null:last(p.messages);
	}

	@Test public void categoryNeedsAServedPack() {
		run("category Example");
		run("category Missing");
		// Missing fails, but the Example profile keeps its pack URL, its category and song 0.
		assertEquals(USAGE, last(p.messages));
		assertEquals(packs+"example.zip", p.resourcePack);
		assertEquals("Example", spotiPlay().getCategory(p));
		assertEquals(0, spotiPlay().getSong(p));
	}

	@Test public void playSendsTheSong() {
		run("category Example");
		assertEquals(PLAYING+"First Song", run("play"));
		assertEquals("CustomSoundEffect example.first RECORDS volume 3.4028235E38 pitch 1.0", last(sent));
		assertEquals(PLAYING+"Third Song", run("play 2"));
		assertEquals(STOP, sent.get(1).toString());
		assertTrue(last(sent).contains("example.third"));
		assertEquals(USAGE, run("play 3"));
		assertEquals(USAGE, run("play -1"));
	}

	@Test public void nextAndPreviousWrap() {
		run("category Example");
		// From song 0, previous wraps to index 2, and next wraps back to 0.
		assertEquals(PLAYING+"Third Song", run("previous"));
		assertEquals(PLAYING+"First Song", run("next"));
	}

	@Test public void songEndsAfterItsDurationAndAutoPlayGoesOn() {
		run("category Example");
		run("autoplay");
		run("play 1");
		// Song 1 runs 15 s, which is 300 ticks. After 299 ticks only its sound has been sent; tick
		// 300 sends the stop, and autoplay starts song 2.
		ticks(15*20-1);
		assertEquals(1, sent.size());
		ticks(1);
		assertEquals(STOP, sent.get(1).toString());
		assertEquals(PLAYING+"Third Song", last(p.messages));
		run("autoplay");
		ticks(20*20);
		assertEquals(STOP, last(sent));
		ticks(20*20);
		// Four packets in all: two sounds and two stops. With autoplay off, nothing follows the
		// third song's stop.
		assertEquals(4, sent.size());
	}

	@Test public void stopNeedsASong() {
		run("category Example");
		assertEquals(USAGE, run("stop"));
		run("play");
		assertEquals(PLAYING+"First Song", run("stop"));
		assertEquals(STOP, last(sent));
		ticks(10*20);
		assertEquals(2, sent.size());
	}

	@Test public void quitStopsAndForgets() throws Exception {
		run("category Example");
		run("play");
		server.quit(p);
		assertEquals(STOP, last(sent));
		assertFalse(spotiPlay().hasProfile(p));
	}

	@Test public void songCommandsNeedAProfile() {
		for(String line:new String[] {"play", "next", "previous", "", "unknown"})assertEquals(USAGE, run(line));
		assertTrue(sent.isEmpty());
	}
}

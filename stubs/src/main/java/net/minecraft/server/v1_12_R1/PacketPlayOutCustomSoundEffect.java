// Stand-in for the Minecraft server's internals (NMS).
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutCustomSoundEffect implements Packet {
	final String text;

	/**
	 * Drops x, y and z, which the real packet sends.
	 */
	public PacketPlayOutCustomSoundEffect(String sound, SoundCategory category, double x, double y, double z, float volume, float pitch) {
		text="CustomSoundEffect "+sound+" "+category+" volume "+volume+" pitch "+pitch;
	}

	public String toString() {return text;}
}

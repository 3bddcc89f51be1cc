// Stand-in for the Minecraft server's internals (NMS): keeps and prints the packets sent to the player.
package net.minecraft.server.v1_12_R1;

import java.util.*;

public class PlayerConnection {
	public final List<Packet> sent=new ArrayList<>();

	public void sendPacket(Packet packet) {sent.add(packet);System.out.println("Packet: "+packet);}
}

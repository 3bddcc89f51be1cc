// Stand-in for the Minecraft server's internals (NMS).
package net.minecraft.server.v1_12_R1;

import java.nio.charset.StandardCharsets;
import java.util.*;

import io.netty.buffer.ByteBuf;

public class PacketPlayOutCustomPayload implements Packet {
	final String channel;
	final ByteBuf data;

	public PacketPlayOutCustomPayload(String channel, PacketDataSerializer data) {this.channel=channel;this.data=data.buf;}

	/**
	 * The real packet has no such toString; this one reads back each VarInt-prefixed string.
	 */
	public String toString() {
		ByteBuf b=data.duplicate();
		List<String> strings=new ArrayList<>();
		while(b.isReadable()) {
			int n=0, shift=0, k;
			do {k=b.readByte();n|=(k&127)<<shift;shift+=7;} while(k<0);
			strings.add(b.readCharSequence(n, StandardCharsets.UTF_8).toString());
		}
		return "CustomPayload "+channel+" "+strings;
	}
}

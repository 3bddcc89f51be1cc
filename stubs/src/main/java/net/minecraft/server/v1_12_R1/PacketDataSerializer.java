// Stand-in for the Minecraft server's internals (NMS): a packet's data on a netty buffer.
package net.minecraft.server.v1_12_R1;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
	final ByteBuf buf;

	public PacketDataSerializer(ByteBuf buf) {this.buf=buf;}

	/** Writes s as a VarInt length and its UTF-8 bytes. */
	public PacketDataSerializer a(String s) {
		byte[] b=s.getBytes(StandardCharsets.UTF_8);
		int n=b.length;
		for(;n>127;n>>>=7)buf.writeByte(n&127|128);
		buf.writeByte(n).writeBytes(b);
		return this;
	}
}

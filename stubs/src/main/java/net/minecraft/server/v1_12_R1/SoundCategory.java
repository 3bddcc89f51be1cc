// Stand-in for the Minecraft server's internals (NMS).
package net.minecraft.server.v1_12_R1;

public enum SoundCategory {RECORDS}

// Stand-in for the CraftBukkit v1_12_R1 player: keeps and prints the messages and the resource pack it gets.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.util.*;

import org.bukkit.entity.Player;

import net.minecraft.server.v1_12_R1.EntityPlayer;

public class CraftPlayer implements Player {
	final String name;
	final EntityPlayer handle=new EntityPlayer();
	public final List<String> messages=new ArrayList<>();
	public String resourcePack;

	public CraftPlayer(String name) {this.name=name;}
	public EntityPlayer getHandle() {return handle;}
	public String getName() {return name;}
	public void sendMessage(String message) {messages.add(message);System.out.println(message);}
	public void setResourcePack(String url) {resourcePack=url;System.out.println("Resource pack: "+url);}
}

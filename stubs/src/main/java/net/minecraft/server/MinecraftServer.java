// Stand-in for Minecraft 1.21.1: MinecraftServer.
package net.minecraft.server;

public class MinecraftServer {
}

// Stand-in for Minecraft 1.21.1: Minecraft.
package net.minecraft.client;

public class Minecraft {
}

// Stand-in for Minecraft 1.21.1: KeyMapping.
package net.minecraft.client;

public class KeyMapping {
}

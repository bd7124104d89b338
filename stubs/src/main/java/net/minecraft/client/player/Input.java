// Stand-in for Minecraft 1.21.1: Input.
package net.minecraft.client.player;

public class Input {
}

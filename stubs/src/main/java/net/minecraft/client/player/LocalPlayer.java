// Stand-in for Minecraft 1.21.1: LocalPlayer.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}

// Stand-in for Minecraft 1.21.1: FriendlyByteBuf.
package net.minecraft.network;

public class FriendlyByteBuf {
}

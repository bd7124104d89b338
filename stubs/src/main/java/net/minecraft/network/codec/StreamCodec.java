// Stand-in for Minecraft 1.21.1: StreamCodec.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}

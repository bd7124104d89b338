// Stand-in for Minecraft 1.21.1: ByteBufCodecs.
package net.minecraft.network.codec;

public interface ByteBufCodecs {
}

// Stand-in for Minecraft 1.21.1: NbtOps.
package net.minecraft.nbt;

public class NbtOps {
}

// Stand-in for Minecraft 1.21.1: CompoundTag.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}

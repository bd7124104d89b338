// Stand-in for Minecraft 1.21.1: LongTag.
package net.minecraft.nbt;

public class LongTag implements Tag {
}

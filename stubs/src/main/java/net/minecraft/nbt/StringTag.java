// Stand-in for Minecraft 1.21.1: StringTag.
package net.minecraft.nbt;

public class StringTag implements Tag {
}

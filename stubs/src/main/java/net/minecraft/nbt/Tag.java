// Stand-in for Minecraft 1.21.1: Tag.
package net.minecraft.nbt;

public interface Tag {
}

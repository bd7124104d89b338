// Stand-in for Minecraft 1.21.1: NbtUtils.
package net.minecraft.nbt;

public final class NbtUtils {
}

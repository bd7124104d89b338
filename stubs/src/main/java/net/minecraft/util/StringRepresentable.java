// Stand-in for Minecraft 1.21.1: StringRepresentable.
package net.minecraft.util;

public interface StringRepresentable {
}

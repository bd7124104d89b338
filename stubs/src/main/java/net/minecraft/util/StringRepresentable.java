// Stand-in for Minecraft 1.21.1: StringRepresentable, a value with a stable lowercase serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}

// Stand-in for Minecraft 1.21.1: HolderLookup.
package net.minecraft.core;

public interface HolderLookup<T> {
    public interface Provider {}
}

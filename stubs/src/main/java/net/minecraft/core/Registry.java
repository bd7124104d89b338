// Stand-in for Minecraft 1.21.1: Registry.
package net.minecraft.core;

public interface Registry<T> extends Iterable<T> {
}

// Stand-in for Minecraft 1.21.1: ResourceKey.
package net.minecraft.resources;

public class ResourceKey<T> {
}

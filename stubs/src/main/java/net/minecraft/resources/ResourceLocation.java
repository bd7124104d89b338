// Stand-in for Minecraft 1.21.1: ResourceLocation.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public int compareTo(ResourceLocation o) { return 0; }
}

// Stand-in for Minecraft 1.21.1: ResourceManager.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}

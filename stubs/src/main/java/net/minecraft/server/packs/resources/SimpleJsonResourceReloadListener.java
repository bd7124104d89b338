// Stand-in for Minecraft 1.21.1: SimpleJsonResourceReloadListener.
package net.minecraft.server.packs.resources;

public abstract class SimpleJsonResourceReloadListener {
}

// Stand-in for Minecraft 1.21.1: something reloaded from the data files; the stand-in host calls reload(manager) on the server thread.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);

    default String getName() { return getClass().getSimpleName(); }
}

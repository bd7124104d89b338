// Stand-in for Minecraft 1.21.1: RegistryAccess, the registries a server or level can look up (its own ones, then the built-in ones).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    class Writable extends HolderLookup.Writable implements RegistryAccess {
    }
}

// Stand-in for Minecraft 1.21.1: Registries.
package net.minecraft.core.registries;

public final class Registries {
}

// Stand-in for Minecraft 1.21.1: BuiltInRegistries.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}

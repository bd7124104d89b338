// Stand-in for Minecraft 1.21.1: DataComponents.
package net.minecraft.core.component;

public final class DataComponents {
}

// Stand-in for Minecraft 1.21.1: ItemTags.
package net.minecraft.tags;

public final class ItemTags {
}

// Stand-in for Minecraft 1.21.1: DamageTypeTags.
package net.minecraft.tags;

public interface DamageTypeTags {
}

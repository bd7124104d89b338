// Stand-in for Minecraft 1.21.1: LootContextParams.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}

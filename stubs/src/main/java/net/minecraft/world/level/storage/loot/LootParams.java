// Stand-in for Minecraft 1.21.1: LootParams.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {}
}

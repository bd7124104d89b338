// Stand-in for NeoForge 21.1: DeferredRegister.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    public static class Items extends DeferredRegister<net.minecraft.world.item.Item> {}
    public static class Blocks extends DeferredRegister<net.minecraft.world.level.block.Block> {}
}

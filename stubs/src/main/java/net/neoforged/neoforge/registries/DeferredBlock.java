// Stand-in for NeoForge 21.1: DeferredBlock.
package net.neoforged.neoforge.registries;

public class DeferredBlock<T extends net.minecraft.world.level.block.Block> extends DeferredHolder<net.minecraft.world.level.block.Block, T> implements net.minecraft.world.level.ItemLike {
}

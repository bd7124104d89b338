/*
 * A structure processor that places a template block only where the block already in the world
 * passes PlotSurvey.natural, and otherwise drops it so the existing block stays. It keeps no
 * state: one shared instance serves every use.
 */
package com.zenvoza.wildhunt.hall;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * Places template blocks only where the block already in the world is natural; anything else
 * already standing there is kept.
 */
public final class KeepExistingProcessor extends StructureProcessor {

    public static final KeepExistingProcessor INSTANCE = new KeepExistingProcessor();
    /**
     * A unit codec has no fields, so any decoded processor entry becomes the shared instance.
     */
    public static final MapCodec<KeepExistingProcessor> CODEC = MapCodec.unit(() -> INSTANCE);

    public static final DeferredRegister<StructureProcessorType<?>> PROCESSORS = DeferredRegister.create(
            Registries.STRUCTURE_PROCESSOR, "wildhunt");
    /**
     * The outer lambda is the registration supplier; the inner one implements the type's single
     * codec method.
     */
    public static final DeferredHolder<StructureProcessorType<?>, StructureProcessorType<KeepExistingProcessor>> TYPE =
            PROCESSORS.register("keep_existing", () -> () -> CODEC);

    private KeepExistingProcessor() {
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return TYPE.get();
    }

    @Override
    public StructureTemplate.@Nullable StructureBlockInfo processBlock(
            LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo blockInfo,
            StructureTemplate.StructureBlockInfo relativeBlockInfo,
            StructurePlaceSettings settings) {

        // relativeBlockInfo carries the world position after offset and rotation, so this reads
        // what already stands there.
        BlockState there = level.getBlockState(relativeBlockInfo.pos());
        // Null skips this block. For example, grass or decaying leaves get replaced, while placed
        // planks are kept.
        return PlotSurvey.natural(level, relativeBlockInfo.pos(), there) ? relativeBlockInfo : null;
    }
}

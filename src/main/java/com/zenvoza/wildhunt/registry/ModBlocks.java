/*
 * Declares the mod's blocks as deferred entries: each supplier runs only when the game fills the
 * block registry, and each DeferredBlock field resolves to its block after that. The three
 * gathering nodes share one class and differ by Kind, by the shape passed to it and by hardness.
 * The other blocks each have their own class and get only a hardness and, for some, the
 * noOcclusion and noCollission flags.
 */
package com.zenvoza.wildhunt.registry;

import com.zenvoza.wildhunt.block.FeedingTroughBlock;
import com.zenvoza.wildhunt.block.GardenSoilBlock;
import com.zenvoza.wildhunt.block.GatheringNodeBlock;
import com.zenvoza.wildhunt.block.KennelPostBlock;
import com.zenvoza.wildhunt.block.MealStationBlock;
import com.zenvoza.wildhunt.block.PitfallTrapBlock;
import com.zenvoza.wildhunt.block.ResearchBoardBlock;
import com.zenvoza.wildhunt.block.ScorchedTrackBlock;
import com.zenvoza.wildhunt.block.ShedPileBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Every block in the "wildhunt" namespace; ModItems makes their block items. */
public final class ModBlocks {
    /**
     * The entries reach the game only once this register is attached to the mod event bus; every
     * id takes the form wildhunt:<name>.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("wildhunt");

    private ModBlocks() {}

    /**
     * Block.box works in sixteenths of a block: 2 to 14 across and 0 to 8 up gives a 12 by 12
     * patch half a block tall. noCollission lets entities walk through it, and noOcclusion stops
     * it hiding the faces of the blocks beside it.
     */
    public static final DeferredBlock<GatheringNodeBlock> HERB_PATCH = BLOCKS.register("herb_patch",
            () -> new GatheringNodeBlock(GatheringNodeBlock.Kind.HERB, Block.box(2, 0, 2, 14, 8, 14),
                    BlockBehaviour.Properties.of().strength(0.2f).noOcclusion().noCollission()));
    /**
     * 1 to 15 across and 6 high gives a 14 by 14 mound; unlike the herb patch it keeps its
     * collision, and hardness 0.5 makes it slower to break.
     */
    public static final DeferredBlock<GatheringNodeBlock> BONE_PILE = BLOCKS.register("bone_pile",
            () -> new GatheringNodeBlock(GatheringNodeBlock.Kind.BONE, Block.box(1, 0, 1, 15, 6, 15),
                    BlockBehaviour.Properties.of().strength(0.5f).noOcclusion()));
    /**
     * Ten sixteenths tall, and with hardness 1.5 the slowest of the three nodes to break.
     */
    public static final DeferredBlock<GatheringNodeBlock> ORE_VEIN = BLOCKS.register("ore_vein",
            () -> new GatheringNodeBlock(GatheringNodeBlock.Kind.ORE, Block.box(1, 0, 1, 15, 10, 15),
                    BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    /**
     * Same footprint as the bone pile but only 5 sixteenths high.
     */
    public static final DeferredBlock<ShedPileBlock> SHED_PILE = BLOCKS.register("shed_pile",
            () -> new ShedPileBlock(Block.box(1, 0, 1, 15, 5, 15),
                    BlockBehaviour.Properties.of().strength(0.5f).noOcclusion()));
    public static final DeferredBlock<MealStationBlock> MEAL_STATION = BLOCKS.register("meal_station",
            () -> new MealStationBlock(BlockBehaviour.Properties.of().strength(2.5f).noOcclusion()));
    /**
     * Without noOcclusion, the soil and the scorched track stay full solid blocks that hide their
     * neighbours' faces.
     */
    public static final DeferredBlock<GardenSoilBlock> GARDEN_SOIL = BLOCKS.register("garden_soil",
            () -> new GardenSoilBlock(BlockBehaviour.Properties.of().strength(0.6f)));
    public static final DeferredBlock<ScorchedTrackBlock> SCORCHED_TRACK = BLOCKS.register("scorched_track",
            () -> new ScorchedTrackBlock(BlockBehaviour.Properties.of().strength(0.6f)));
    /**
     * No collision, so a walker steps into the trap's space instead of stopping at its edge.
     */
    public static final DeferredBlock<PitfallTrapBlock> PITFALL_TRAP = BLOCKS.register("pitfall_trap",
            () -> new PitfallTrapBlock(BlockBehaviour.Properties.of().strength(0.5f).noOcclusion().noCollission()));
    public static final DeferredBlock<KennelPostBlock> KENNEL_POST = BLOCKS.register("kennel_post",
            () -> new KennelPostBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion()));
    public static final DeferredBlock<ResearchBoardBlock> RESEARCH_BOARD = BLOCKS.register("research_board",
            () -> new ResearchBoardBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion()));
    public static final DeferredBlock<FeedingTroughBlock> FEEDING_TROUGH = BLOCKS.register("feeding_trough",
            () -> new FeedingTroughBlock(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion()));
}

package com.zenvoza.wildhunt.hall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * What is actually <em>standing</em> inside a building plot, set against what should be.
 */
public final class PlotContent {

    /** The template a plot was planned from, and the rotation it was built at. */
    public record Source(ResourceLocation template, BlockPos corner, Rotation rotation) {}

    /**
     * local is the position inside the template, before rotation or offset.
     */
    private record Entry(BlockPos local, Block block) {}

    /** Parsed templates, by id. */
    private static final Map<ResourceLocation, List<Entry>> PARSED = new ConcurrentHashMap<>();

    private PlotContent() {
    }

    /**
     * Collapses blocks to the kinds worth distinguishing: any cauldron counts as a cauldron, any
     * potted plant as a flower pot, and any candle cake as a cake.
     */
    public static Block kind(Block block) {
        if (block instanceof AbstractCauldronBlock) return Blocks.CAULDRON;
        if (block instanceof FlowerPotBlock) return Blocks.FLOWER_POT;
        if (block instanceof CandleCakeBlock) return Blocks.CAKE;
        return block;
    }

    /** Whether the world holds a block of the same kind as the plan calls for. */
    public static boolean placed(BlockState world, Block expected) {
        return kind(world.getBlock()) == kind(expected);
    }

    /**
     * Parses a template into placed blocks, cached.
     *
     * @return {@code null} if the template does not exist
     */
    private static @Nullable List<Entry> entries(ServerLevel level, ResourceLocation id) {
        List<Entry> cached = PARSED.get(id);
        if (cached != null) return cached;

        // A missing template is not cached, so a later call looks it up again.
        StructureTemplate template = level.getStructureManager().get(id).orElse(null);
        if (template == null) return null;

        CompoundTag tag = template.save(new CompoundTag());
        // Templates with several palettes save "palettes" instead of "palette", and only the first
        // is used. With neither present, the palette is empty.
        ListTag palette = tag.contains("palette")
                ? tag.getList("palette", Tag.TAG_COMPOUND)
                : tag.getList("palettes", Tag.TAG_LIST).isEmpty()
                        ? new ListTag()
                        : tag.getList("palettes", Tag.TAG_LIST).getList(0);

        List<Block> blocks = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            blocks.add(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(palette.getCompound(i).getString("Name"))));
        }

        List<Entry> out = new ArrayList<>();
        for (Tag t : tag.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) t;
            ListTag pos = b.getList("pos", Tag.TAG_INT);
            // Block properties are dropped here, so only the block itself is compared later, never
            // its state.
            Block block = blocks.get(b.getInt("state"));
            // Structure void means "leave as is", so the plan says nothing at that cell. Air
            // entries are kept as expected air.
            if (block == Blocks.STRUCTURE_VOID) continue;
            out.add(new Entry(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), block));
        }

        PARSED.put(id, out);
        return out;
    }

    /** What should be where, within {@code within}, at each position the plan speaks to. */
    public static @Nullable Map<Long, Block> expected(ServerLevel level, Source source, BoundingBox within) {
        List<Entry> entries = entries(level, source.template());
        if (entries == null) return null;

        Map<Long, Block> out = new HashMap<>();
        for (Entry e : entries) {
            // Rotation pivots on the template origin, with no mirroring, before the corner is
            // added. Example: local (2,1,3) at CLOCKWISE_90 becomes (-3,1,2); from corner
            // (100,64,200) it lands at (97,65,202).
            BlockPos world = source.corner().offset(StructureTemplate.transform(
                    e.local(), Mirror.NONE, source.rotation(), BlockPos.ZERO));
            // Keys are BlockPos.asLong values. Cells outside within are left out, not mapped to
            // null.
            if (within.isInside(world)) out.put(world.asLong(), e.block());
        }
        return out;
    }

    /**
     * How much of a plan is standing.
     *
     * @param same      of the non-air blocks the plan speaks to, how many are here
     * @param different how many of the others hold something that is not natural
     */
    public record Match(int same, int different) {

        /**
         * Whether a frame still stands here: at least 16 matching blocks, and at least three
         * matches for every mismatch.
         */
        public boolean confirms() {
            // Example: 30 matches with 10 mismatches confirms, but 30 with 11 does not. Fewer than
            // 16 matches never confirms.
            return same >= 16 && same >= 3 * different;
        }
    }

    /** Counts how much of {@code expected} is standing, ignoring air and natural blocks. */
    public static Match match(ServerLevel level, Map<Long, Block> expected) {
        int same = 0, different = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (Map.Entry<Long, Block> e : expected.entrySet()) {
            // Air the plan calls for counts as neither a match nor a mismatch, so open rooms
            // cannot tip the ratio.
            if (e.getValue() == Blocks.AIR) continue;
            pos.set(e.getKey());
            BlockState world = level.getBlockState(pos);
            // A natural block where the plan wanted something else is not counted at all.
            if (placed(world, e.getValue())) same++;
            else if (!PlotSurvey.natural(level, pos, world)) different++;
        }
        return new Match(same, different);
    }
}

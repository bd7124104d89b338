package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.entity.npc.TrainingDummyEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;

/** Whether a plot of ground is clear for building, and why not if it is not. */
public final class PlotSurvey {

    /** How far down to check for ground under the footprint. */
    public static final int FOUNDATION_DEPTH = 16;

    /**
     * Whether a plot may be raised, and if not, what is in the way and where.
     */
    public record Result(boolean clear, String reason, @Nullable BlockPos at) {

        /**
         * A clear result carries an empty reason and no position.
         */
        public static final Result CLEAR = new Result(true, "", null);

        static Result blocked(String reason, @Nullable BlockPos at) {
            return new Result(false, reason, at);
        }

        public @Nullable BlockPos at() { return at; }
    }

    /**
     * Blocks counted as natural in addition to those matched by tags.
     */
    private static final Set<Block> NATURAL = Set.of(
            Blocks.GRAVEL, Blocks.CLAY, Blocks.SANDSTONE, Blocks.RED_SANDSTONE, Blocks.DIRT_PATH,
            Blocks.SNOW_BLOCK, Blocks.POWDER_SNOW,
            Blocks.SUGAR_CANE, Blocks.CACTUS, Blocks.PUMPKIN, Blocks.MELON, Blocks.SWEET_BERRY_BUSH,
            Blocks.BAMBOO, Blocks.BAMBOO_SAPLING, Blocks.BROWN_MUSHROOM, Blocks.RED_MUSHROOM,
            Blocks.BROWN_MUSHROOM_BLOCK, Blocks.RED_MUSHROOM_BLOCK, Blocks.MUSHROOM_STEM,
            Blocks.MOSS_CARPET, Blocks.COBWEB, Blocks.LILY_PAD, Blocks.KELP, Blocks.KELP_PLANT,
            Blocks.COCOA, Blocks.BEE_NEST,
            Blocks.AZALEA, Blocks.FLOWERING_AZALEA, Blocks.HANGING_ROOTS, Blocks.SPORE_BLOSSOM,
            Blocks.BIG_DRIPLEAF, Blocks.BIG_DRIPLEAF_STEM, Blocks.SMALL_DRIPLEAF,
            Blocks.POINTED_DRIPSTONE, Blocks.DRIPSTONE_BLOCK, Blocks.CALCITE,
            Blocks.MANGROVE_ROOTS, Blocks.MUDDY_MANGROVE_ROOTS, Blocks.GLOW_LICHEN, Blocks.VINE,
            Blocks.CAVE_VINES, Blocks.CAVE_VINES_PLANT, Blocks.SEA_PICKLE);

    private PlotSurvey() {}

    /**
     * Surveys a plot for construction.
     *
     * @param floorY       the floor the building will stand on
     * @param height       blocks above the floor
     * @param owned        the plan's own frame, if it has one; blocks inside it belong to the build
     * @param placed       what the plan itself set, by position
     * @param forbidden    areas the volume must not reach into
     * @param hunterPlaced positions where a hunter placed a block
     */
    public static Result survey(ServerLevel level, BoundingBox region, int floorY, int height,
                                @Nullable BoundingBox owned, Map<Long, Block> placed,
                                List<BoundingBox> forbidden,
                                LongPredicate hunterPlaced) {
        // BoundingBox bounds are inclusive, so this spans height + 2 layers. Example: floorY 64
        // and height 5 give y 64 to 70.
        BoundingBox volume = new BoundingBox(
                region.minX(), floorY, region.minZ(), region.maxX(), floorY + height + 1, region.maxZ());

        // The forbidden areas are tested before anything is read from the world, and the result
        // has no position.
        for (BoundingBox core : forbidden) {
            if (volume.intersects(core)) {
                return Result.blocked("it would reach into the main hall " + PlotFrame.describe(core), null);
            }
        }

        // Every chunk the volume reaches must be loaded.
        for (int cx = volume.minX() >> 4; cx <= volume.maxX() >> 4; cx++) {
            for (int cz = volume.minZ() >> 4; cz <= volume.maxZ() >> 4; cz++) {
                if (!level.hasChunk(cx, cz)) {
                    return Result.blocked("its ground is not loaded", new BlockPos(cx << 4, floorY, cz << 4));
                }
            }
        }

        // Dropped items and put-up decorations in or around the volume.
        AABB area = new AABB(volume.minX(), volume.minY() - 1, volume.minZ(),
                volume.maxX() + 1, volume.maxY() + 2, volume.maxZ() + 1);
        // The first blocking entity ends the survey, so this loop never reaches a second entity.
        for (Entity e : level.getEntitiesOfClass(Entity.class, area, PlotSurvey::hunters)) {
            return Result.blocked(e instanceof ItemEntity item
                            ? item.getItem().getCount() + " " + item.getItem().getHoverName().getString() + " lying on the ground"
                            : "a " + e.getName().getString() + " someone put up",
                    e.blockPosition());
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = volume.minX(); x <= volume.maxX(); x++) {
            for (int z = volume.minZ(); z <= volume.maxZ(); z++) {
                // The volume itself, top down.
                for (int y = volume.maxY(); y >= volume.minY(); y--) {
                    pos.set(x, y, z);
                    // This comes before the ownership check, so a hunter's block blocks even where
                    // it matches the plan. Air at such a position is ignored.
                    if (hunterPlaced.test(pos.asLong()) && !level.getBlockState(pos).isAir()) {
                        return Result.blocked(name(level.getBlockState(pos)) + " a hunter placed", pos.immutable());
                    }
                    // A cell inside the frame that the plan never set gets null here.
                    Result r = owned != null && owned.isInside(pos)
                            ? ownCell(level, pos, placed.get(pos.asLong()))
                            : foreignCell(level, pos);
                    if (!r.clear) return r;
                }

                // Below the floor, down to the first solid ground or the foundation depth.
                for (int y = floorY - 1; y >= floorY - FOUNDATION_DEPTH && y > level.getMinBuildHeight(); y--) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // The first solid block ends the column before the hunter check. Solid ground
                    // counts as footing even if a hunter placed it.
                    if (stopsFoundation(state)) break;
                    if (hunterPlaced.test(pos.asLong()) && !state.isAir()) {
                        return Result.blocked(name(state) + " a hunter placed", pos.immutable());
                    }
                    // Below the floor the frame is never consulted; every cell has to pass as
                    // foreign.
                    Result r = foreignCell(level, pos);
                    if (!r.clear) return r;
                }
            }
        }

        return Result.CLEAR;
    }

    /**
     * Whether searching downward for ground may stop here: solid blocks other than leaves and
     * logs.
     */
    public static boolean stopsFoundation(BlockState state) {
        // Leaves and logs can be solid, but trees are not ground, so the search goes on through
        // them.
        return state.isSolid() && !state.is(BlockTags.LEAVES) && !state.is(BlockTags.LOGS);
    }

    /** Entities that block a plot: items other than litter, and vulnerable hanging entities or armor stands. */
    private static boolean hunters(Entity e) {
        // An item with an owner is never litter, so it always blocks.
        if (e instanceof ItemEntity item) return !litter(item);
        // Training dummies never block a plot.
        if (e instanceof TrainingDummyEntity) return false;
        // Any other entity, a mob for instance, never blocks. Invulnerable decorations are left
        // out too.
        return !e.isInvulnerable() && (e instanceof HangingEntity || e instanceof ArmorStand);
    }

    /** Unowned tree drops (saplings, sticks, apples) that may be disregarded where they fell. */
    static boolean litter(ItemEntity item) {
        ItemStack stack = item.getItem();
        return item.getOwner() == null
                && (stack.is(ItemTags.SAPLINGS) || stack.is(Items.STICK) || stack.is(Items.APPLE));
    }

    /**
     * A cell inside the plan's own frame. The plan's own block is fine unless it is a container
     * still holding items; anything else has to pass as a foreign cell.
     */
    private static Result ownCell(ServerLevel level, BlockPos pos, @Nullable Block placed) {
        BlockState state = level.getBlockState(pos);
        // Only a cell holding the plan's own kind is checked for stored items.
        if (placed != null && PlotContent.placed(state, placed)) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof Container c && !c.isEmpty()) {
                return Result.blocked("the " + name(level.getBlockState(pos)) + " still holds items", pos.immutable());
            }
            return Result.CLEAR;
        }
        Result r = foreignCell(level, pos);
        // The foreign cell's reason is replaced, but its position is kept.
        return r.clear ? r : Result.blocked(name(state) + " added since it was built", pos.immutable());
    }

    /** A cell outside the plan's frame: it must be natural and hold no block entity other than a bee nest. */
    private static Result foreignCell(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!natural(level, pos, state)) return Result.blocked(name(state) + " in the way", pos.immutable());

        BlockEntity be = level.getBlockEntity(pos);
        // Natural bee nests carry a block entity, which would otherwise block every plot that has
        // one.
        if (be != null && !state.is(Blocks.BEE_NEST)) {
            return Result.blocked(name(state) + " in the way", pos.immutable());
        }
        return Result.CLEAR;
    }

    /**
     * Whether a block may be treated as natural: air and replaceable blocks, non-persistent leaves,
     * logs that belong to a tree or its remnant, and natural ground, plants and ores.
     */
    public static boolean natural(BlockGetter level, BlockPos pos, BlockState state) {
        // Leaves without a PERSISTENT property count as natural.
        if (state.isAir() || state.canBeReplaced()) return true;
        // Only leaves that can decay count as natural; placed leaves are persistent.
        if (state.is(BlockTags.LEAVES)) return !state.hasProperty(LeavesBlock.PERSISTENT) || !state.getValue(LeavesBlock.PERSISTENT);
        // A log is natural only as part of a living tree or its remnant, never just for being a
        // log.
        if (state.is(BlockTags.LOGS)) return treeLog(level, pos, state) || treeRemnant(level, pos, state);
        return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)
                || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.SNOW) || state.is(BlockTags.ICE)
                || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS)
                || state.is(BlockTags.REPLACEABLE_BY_TREES) || state.is(BlockTags.REPLACEABLE)
                || state.is(Tags.Blocks.ORES)
                || NATURAL.contains(state.getBlock());
    }

    /**
     * Whether a log belongs to a tree: non-persistent leaves near it, or near the top of the
     * log column above it (up to 32 blocks).
     */
    private static boolean treeLog(BlockGetter level, BlockPos pos, BlockState state) {
        // Stripped logs are worked wood.
        if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().startsWith("stripped_")) {
            return false;
        }
        if (grownLeavesNear(level, pos)) return true;
        BlockPos.MutableBlockPos up = pos.mutable();
        // This climbs at most 32 logs, stops at the first non-log above, then looks for leaves
        // around the top of the column.
        for (int i = 0; i < 32 && level.getBlockState(up.above()).is(BlockTags.LOGS); i++) up.move(0, 1, 0);
        return grownLeavesNear(level, up);
    }

    /**
     * Whether a log is the remnant of a tree that lost its leaves: an upright, unstripped log with
     * nothing unnatural beside or above it, standing in a log column rooted in dirt within 12 blocks.
     */
    static boolean treeRemnant(BlockGetter level, BlockPos pos, BlockState state) {
        if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().startsWith("stripped_")) {
            return false;
        }
        // Only vertical logs can be a trunk.
        if (!state.hasProperty(RotatedPillarBlock.AXIS) || state.getValue(RotatedPillarBlock.AXIS) != Direction.Axis.Y) {
            return false;
        }
        // Every neighbour except the one below must be a log or natural.
        for (Direction d : Direction.values()) {
            // The cell below is skipped because the trunk continues downward.
            if (d == Direction.DOWN) continue;
            BlockPos n = pos.relative(d);
            BlockState s = level.getBlockState(n);
            // Logs pass before natural() is called, so natural() never recurses back into a
            // neighbouring log.
            if (!s.is(BlockTags.LOGS) && !natural(level, n, s)) return false;
        }
        // Walk down the column looking for a log standing on dirt.
        BlockPos.MutableBlockPos p = pos.mutable();
        // The walk starts at pos itself and passes over air and replaceable gaps. Example: logs at
        // y 70 down to 66 with dirt at 65 succeed on the fifth step.
        for (int i = 0; i < 12; i++) {
            BlockState s = level.getBlockState(p);
            if (s.is(BlockTags.LOGS) && level.getBlockState(p.below()).is(BlockTags.DIRT)) return true;
            if (!s.is(BlockTags.LOGS) && !s.isAir() && !s.canBeReplaced()) return false;
            p.move(Direction.DOWN);
        }
        return false;
    }

    private static boolean grownLeavesNear(BlockGetter level, BlockPos pos) {
        // This checks a 7 by 6 by 7 box, from 2 below to 3 above. Leaves without a PERSISTENT
        // property do not count here, unlike in natural().
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-3, -2, -3), pos.offset(3, 3, 3))) {
            BlockState s = level.getBlockState(p);
            if (s.is(BlockTags.LEAVES) && s.hasProperty(LeavesBlock.PERSISTENT) && !s.getValue(LeavesBlock.PERSISTENT)) {
                return true;
            }
        }
        return false;
    }

    private static String name(BlockState state) {
        return state.getBlock().getName().getString();
    }
}

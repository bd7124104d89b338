package com.zenvoza.wildhunt.hall;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.LakeFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The hall's land: which blocks on it hunters placed, and whether a lava lake
 * would generate next to the hall.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class HallLand {
    /** How far the hall's land reaches beyond its main building. */
    public static final int MARGIN = 48;

    private HallLand() {
    }

    /**
     * The hall's land: the main building's box grown by {@link #MARGIN}, or,
     * for a record without one, the anchor grown by twice that.
     */
    public static BoundingBox land(GuildHallData.Hall hall) {
        // Grows every side. For example, a main box running x 0..20 gives land from x -48 to 68.
        // Without a main box, the land reaches 96 blocks from the anchor in each direction.
        return hall.mainBox != null
                ? hall.mainBox.inflatedBy(MARGIN)
                : new BoundingBox(hall.anchor).inflatedBy(MARGIN * 2);
    }

    /** The hall whose land holds this position, in this dimension, if any does. */
    @Nullable
    public static GuildHallData.Hall hallOwning(ServerLevel level, BlockPos pos) {
        // When lands overlap, the first hall in the list owns the position.
        for (GuildHallData.Hall hall : GuildHallData.get(level.getServer()).halls()) {
            if (hall.dimension.equals(level.dimension()) && land(hall).isInside(pos)) {
                return hall;
            }
        }
        return null;
    }

    /** Record a block a player placed on a hall's land. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements by players on the server side are recorded.
        if (!(event.getEntity() instanceof Player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        GuildHallData.Hall hall = hallOwning(level, event.getPos());
        // add returns false for a position already recorded, so the data is marked dirty only on a
        // real change.
        if (hall != null && hall.hunterPlaced.add(event.getPos().asLong())) {
            GuildHallData.get(level.getServer()).setDirty();
        }
    }

    /** Forget a recorded hunter-placed block once it is broken. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // A break by anyone clears the record, not only a break by a player.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        GuildHallData.Hall hall = hallOwning(level, event.getPos());
        if (hall != null && hall.hunterPlaced.remove(event.getPos().asLong())) {
            GuildHallData.get(level.getServer()).setDirty();
        }
    }

    /**
     * Whether this lake feature is a lava lake in or next to a chunk the Guild
     * Hall structure touches.
     */
    public static boolean lavaLakeAtHall(FeaturePlaceContext<LakeFeature.Configuration> context) {
        // The fluid is sampled once with a fresh random seeded 0, so the same origin always gives
        // the same answer.
        if (!context.config().fluid().getState(RandomSource.create(0), context.origin())
                .is(Blocks.LAVA)) {
            return false;
        }

        WorldGenLevel level = context.level();
        Structure hall = level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(GuildHallService.HALL);
        // If the hall structure is missing from the registry, no lake is ever treated as being at
        // the hall.
        if (hall == null) {
            return false;
        }

        ChunkPos at = new ChunkPos(context.origin());
        // Checks the origin's chunk and the eight around it.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                int cx = at.x + dx;
                int cz = at.z + dz;
                // Chunks that are not present are skipped, so a hall reaching only into those is
                // not detected.
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }
                // false means the chunk is never loaded or generated here, and null comes back
                // when it has not reached this status.
                ChunkAccess chunk = level.getChunk(cx, cz, ChunkStatus.STRUCTURE_REFERENCES, false);
                // A chunk the hall touches holds a reference to it, or its start.
                if (chunk != null && (!chunk.getReferencesForStructure(hall).isEmpty()
                        || chunk.getStartForStructure(hall) != null)) {
                    return true;
                }
            }
        }
        return false;
    }
}

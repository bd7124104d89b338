package com.zenvoza.wildhunt.hunt.locale;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Shared bits for the hunting-grounds locales: islands are laid out {@code 4096} blocks apart along +X and
 *  referenced by their integer {@code index} (origin {@code x = index * 4096}, {@code z = 0}).
 *
 *  <p>There are three hunting-grounds dimensions, one per {@link TimeOfDay}.
 *
 *  <p>The next free index is kept in the {@link IndexData} saved-data on the <em>overworld</em>, so the counter
 *  survives restarts and is shared across all dimensions. */
public final class HuntingGrounds {

    /** The three hunting-grounds times of day, each with its own dimension. */
    public enum TimeOfDay {
        DAY("hunting_grounds"),
        DUSK("hunting_grounds_dusk"),
        NIGHT("hunting_grounds_night");

        public final ResourceKey<Level> dimension;

        TimeOfDay(String path) {
            this.dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("wildhunt", path));
        }

        /** Parse a time-of-day name, ignoring case. A missing or unknown value yields {@code fallback}. */
        public static TimeOfDay parse(@Nullable String s, TimeOfDay fallback) {
            // A null or unknown name never throws; it returns the fallback.
            if (s == null) return fallback;
            for (TimeOfDay t : values())
                if (t.name().equalsIgnoreCase(s)) return t;
            return fallback;
        }
    }

    /** The primary dimension — the {@link TimeOfDay#DAY} variant. */
    public static final ResourceKey<Level> DIMENSION = TimeOfDay.DAY.dimension;

    /** Grid spacing along +X between consecutive locales. */
    public static final int SPACING = 4096;

    /** Island rim radius (blocks). */
    public static final int ISLAND_RADIUS = 190;

    /** Sea level. */
    public static final int SEA_LEVEL = 62;

    /** Island-local X offset of the camp. */
    public static final int CAMP_DX = -128;

    /** Island-local X offset of the lair. */
    public static final int LAIR_DX = 104;

    private HuntingGrounds() {}

    /** The {@link TimeOfDay#DAY} hunting-grounds level, or {@code null} if that dimension isn't loaded. */
    @Nullable
    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(DIMENSION);
    }

    /** The hunting-grounds level for a specific {@code time} of day, or {@code null} if that dimension isn't loaded. */
    @Nullable
    public static ServerLevel level(MinecraftServer server, TimeOfDay time) {
        return server.getLevel(time.dimension);
    }

    /** Whether {@code level} is <em>any</em> hunting-grounds dimension (day, dusk or night). */
    public static boolean isHuntingGrounds(Level level) {
        return timeOf(level) != null;
    }

    /** The {@link TimeOfDay} a {@link Level} is, or {@code null} if it isn't a hunting-grounds dimension. */
    @Nullable
    public static TimeOfDay timeOf(Level level) {
        for (TimeOfDay t : TimeOfDay.values())
            if (level.dimension().equals(t.dimension)) return t;
        return null;
    }

    /** Island origin for a grid {@code index}. */
    public static BlockPos origin(int index) {
        // index * SPACING must fit in an int, which limits |index| to below 524288.
        return new BlockPos(index * SPACING, SEA_LEVEL, 0);
    }

    /** Inverse of {@link #origin}: the grid index whose cell contains {@code pos}. */
    public static int indexAt(BlockPos pos) {
        // The index is rounded to the nearest one, so each cell spans ±2048 blocks around its
        // origin. For example, x = 6000 gives 1.46, which rounds to 1, while x = 6200 gives 1.51,
        // which rounds to 2.
        return (int) Math.round(pos.getX() / (double) SPACING);
    }

    /** Allocate the next unused grid index from the {@link IndexData} and advance it (markDirty). */
    public static int allocate(MinecraftServer server) {
        IndexData data = IndexData.get(server);
        // The post-increment returns the current value. On a fresh save, Next reads as 0, so the
        // first island gets index 0.
        int idx = data.next++;
        // Marking the data dirty ensures the advanced counter is written on the next save.
        data.setDirty();
        return idx;
    }

    /** Force-load (or release) the chunks under an island's footprint. */
    public static void setForced(ServerLevel level, BlockPos origin, boolean forced) {
        // 25 chunks is 400 blocks. With an origin on a chunk edge this covers -192 to +207 on each
        // axis, which is just past ISLAND_RADIUS 190.
        final int r = 12; // 25x25 chunks around the origin chunk
        // The shift floors toward negative infinity, so negative coordinates map to the correct
        // chunk.
        int cx = origin.getX() >> 4, cz = origin.getZ() >> 4;
        for (int x = cx - r; x <= cx + r; x++)
            for (int z = cz - r; z <= cz + r; z++)
                level.setChunkForced(x, z, forced);
    }

    /** Move {@code player} to {@code pos} (facing {@code yaw}) in {@code level}. Stops any riding, clears momentum
     *  and fall distance before and after, then re-syncs the player's open menu. */
    public static void teleport(ServerPlayer player, ServerLevel level, Vec3 pos, float yaw) {
        player.stopRiding();
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0f;
        // An empty flag set means absolute coordinates. Pitch is reset to level.
        player.teleportTo(level, pos.x, pos.y, pos.z, Set.of(), yaw, 0.0f);
        // Velocity and fall distance are cleared again after the move so nothing carried through
        // the teleport remains.
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0f;
        // The player's open menu is re-sent after the move.
        player.containerMenu.sendAllDataToRemote();
    }

    /** Counter of allocated islands, stored in the overworld's data storage under
     *  {@code wildhunt_hunting_grounds}. */
    public static final class IndexData extends SavedData {

        /**
         * No data-fixer type is given.
         */
        private static final Factory<IndexData> FACTORY =
                new Factory<>(IndexData::new, IndexData::load, null);

        private int next;

        public static IndexData get(MinecraftServer server) {
            return server.overworld().getDataStorage()
                    .computeIfAbsent(FACTORY, "wildhunt_hunting_grounds");
        }

        private static IndexData load(CompoundTag tag, HolderLookup.Provider provider) {
            IndexData data = new IndexData();
            // A missing tag reads as 0.
            data.next = tag.getInt("Next");
            return data;
        }

        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            tag.putInt("Next", next);
            return tag;
        }
    }
}

/*
 * Builds one hub instance at GuildHub.origin(index): a round platform is written straight into
 * chunk sections, a barrier ring goes around it, block counts and heightmaps of the platform
 * chunks are refreshed and lighting is queued, then lantern posts, oaks, flowers and the guild
 * hall template are placed through normal level writes. The random source is seeded from the
 * index, while the hall uses the level's own random. GuildHub.create calls setForced before build,
 * and leave releases the chunks with setForced when the lobby empties. The future from build
 * completes when the queued lighting finishes; all block writes are done before it returns.
 */
package com.zenvoza.wildhunt.hub;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.hall.CanteenChefs;
import com.zenvoza.wildhunt.hall.HallGeneration;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Carves one guild-hub instance: terrain is written directly into chunk sections, then the
 * touched chunks are lit and the decorations and the guild hall are placed on top.
 *
 * <p>Terrain is deterministic from the instance index, since the random source is seeded from it.
 */
public final class HubBuilder {

    private HubBuilder() {}

    /** Block radius of the round platform around the instance origin. */
    static final int RADIUS = 52;

    private static final ResourceLocation HALL =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_hall_main_v2");

    /** Forces or releases the chunks around an instance's origin. */
    public static void setForced(ServerLevel level, int index, boolean forced) {
        BlockPos o = GuildHub.origin(index);
        // A 9 × 9 chunk square; for index 1 (X 512, chunk 32) that is chunks 28..36 on X and -4..4
        // on Z, covering the platform and barrier out to 55 blocks.
        int r = 4; // chunk radius around the origin chunk
        for (int x = (o.getX() >> 4) - r; x <= (o.getX() >> 4) + r; x++) {
            for (int z = (o.getZ() >> 4) - r; z <= (o.getZ() >> 4) + r; z++) {
                level.setChunkForced(x, z, forced);
            }
        }
    }

    /**
     * Writes terrain + structure, then lights the touched chunks. {@code fresh} false returns a
     * completed future immediately: reused instances keep their terrain from the original build.
     */
    public static CompletableFuture<Void> build(ServerLevel level, int index, boolean fresh) {
        if (!fresh) return CompletableFuture.completedFuture(null);
        BlockPos o = GuildHub.origin(index);
        // Index 0 uses seed 434461 and index 1 uses 868922, so rebuilding an index repeats its
        // draws.
        RandomSource rng = RandomSource.create(434461L * (index + 1));
        // Keyed by packed chunk position, so each chunk is refreshed and lit once however many
        // columns fall in it.
        Map<Long, LevelChunk> touched = new LinkedHashMap<>();
        int top = GuildHub.PLATFORM_Y;

        // $ Terrain: flat top with a stone-brick rim and a gravel path, thicker toward the centre.
        for (int x = o.getX() - RADIUS - 2; x <= o.getX() + RADIUS + 2; x++) {
            for (int z = o.getZ() - RADIUS - 2; z <= o.getZ() + RADIUS + 2; z++) {
                double dx = x - o.getX(), dz = z - o.getZ();
                double d = Math.sqrt(dx * dx + dz * dz);
                // Columns reach 53.5 blocks from the origin, one and a half past RADIUS.
                if (d > RADIUS + 1.5) continue;
                LevelChunk chunk = level.getChunk(x >> 4, z >> 4);
                touched.putIfAbsent(ChunkPos.asLong(x >> 4, z >> 4), chunk);
                // The underside tapers: at the centre (d = 0) the bottom is 64 - 12 - 26 = 26, at
                // d = 52 it is 52, and it never goes below 1.
                int bottom = Math.max(1, top - 12 - (int) Math.round(Math.max(0, RADIUS - d) * 0.5));
                // Bedrock at Y 0 under each column, with air written between it and the bottom of
                // the solid part.
                put(chunk, x, 0, z, Blocks.BEDROCK.defaultBlockState());
                for (int y = 1; y < top; y++) {
                    BlockState s;
                    if (y < bottom) {
                        s = Blocks.AIR.defaultBlockState();
                    } else if (y == top - 1) {
                        // The path is three columns wide (X offsets -1..1) from Z offset -7
                        // outward on the -Z side, leading to the spawn at -10.5; the rim beats the
                        // path where they meet.
                        boolean path = Math.abs(dx) <= 1.5 && dz < -6.0;
                        // The top layer from d 50.5 to 53.5 is stone brick, a ring about three
                        // blocks wide.
                        boolean rim = d > RADIUS - 1.5;
                        s = rim ? Blocks.STONE_BRICKS.defaultBlockState()
                                : path ? Blocks.GRAVEL.defaultBlockState()
                                : rng.nextInt(9) == 0 ? Blocks.COARSE_DIRT.defaultBlockState()
                                : Blocks.GRASS_BLOCK.defaultBlockState();
                    } else if (y >= top - 4) {
                        s = Blocks.DIRT.defaultBlockState();
                    } else {
                        s = rng.nextInt(6) == 0 ? Blocks.ANDESITE.defaultBlockState()
                                : Blocks.STONE.defaultBlockState();
                    }
                    put(chunk, x, y, z, s);
                }
            }
        }

        // $ Containment: barrier ring just outside the platform edge.
        for (int x = o.getX() - RADIUS - 3; x <= o.getX() + RADIUS + 3; x++) {
            for (int z = o.getZ() - RADIUS - 3; z <= o.getZ() + RADIUS + 3; z++) {
                double dx = x - o.getX(), dz = z - o.getZ();
                double d = Math.sqrt(dx * dx + dz * dz);
                // One ring just past the platform edge (d in 53.5..54.5), seven blocks high from Y
                // 63 to 69; its loop bounds reach one block further to cover d up to 54.5.
                if (d > RADIUS + 1.5 && d <= RADIUS + 2.5) {
                    for (int y = top - 1; y <= top + 5; y++) {
                        put(level.getChunk(x >> 4, z >> 4), x, y, z, Blocks.BARRIER.defaultBlockState());
                    }
                }
            }
        }

        // $ Section writes bypass the usual updates: recount blocks, prime heightmaps and light
        // the carved chunks.
        ThreadedLevelLightEngine engine = level.getChunkSource().getLightEngine();
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (LevelChunk chunk : touched.values()) {
            for (LevelChunkSection section : chunk.getSections()) {
                section.recalcBlockCounts();
            }
            Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.WORLD_SURFACE,
                    Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Heightmap.Types.OCEAN_FLOOR));
            // Marks the chunk so the direct section writes are saved to disk.
            chunk.setUnsaved(true);
            // Each chunk's light is initialised and then computed; the futures are combined at the
            // end.
            futures.add(engine.initializeLight(chunk, true)
                    .thenCompose(c -> engine.lightChunk(c, false)));
        }

        // $ Lantern posts: twelve fence posts topped with lanterns around the platform.
        for (int i = 0; i < 12; i++) {
            // Twelve posts every 30 degrees, turned by 0.26 rad, on a circle of radius 50, just
            // inside the brick rim that starts at 50.5.
            double a = i * Math.PI / 6 + 0.26;
            int x = (int) Math.round(o.getX() + Math.cos(a) * (RADIUS - 2));
            int z = (int) Math.round(o.getZ() + Math.sin(a) * (RADIUS - 2));
            set(level, new BlockPos(x, top, z), Blocks.SPRUCE_FENCE.defaultBlockState());
            set(level, new BlockPos(x, top + 1, z), Blocks.SPRUCE_FENCE.defaultBlockState());
            set(level, new BlockPos(x, top + 2, z),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));
        }

        // $ Scenery: a few trees and flowers, kept clear of the hall footprint and the path.
        Holder<ConfiguredFeature<?, ?>> oak = level.registryAccess()
                .registryOrThrow(Registries.CONFIGURED_FEATURE).getHolder(TreeFeatures.OAK).orElse(null);
        // Up to ten attempts; with no oak feature the loop is skipped, and skipped positions still
        // use up random draws.
        for (int i = 0; i < 10 && oak != null; i++) {
            // Trees fall between 18 and 48 blocks from the origin.
            double a = rng.nextDouble() * Math.PI * 2, d = 18 + rng.nextDouble() * (RADIUS - 22);
            int x = (int) Math.round(o.getX() + Math.cos(a) * d);
            int z = (int) Math.round(o.getZ() + Math.sin(a) * d);
            // Skips the hall area, X offsets -30..33 and Z offsets -17..43.
            if (x > o.getX() - 31 && x < o.getX() + 34 && z > o.getZ() - 18 && z < o.getZ() + 44) continue;
            // Skips a five-column strip along the path on the -Z side.
            if (Math.abs(x - o.getX()) <= 2 && z < o.getZ()) continue;
            oak.value().place(level, level.getChunkSource().getGenerator(), rng, new BlockPos(x, top, z));
        }
        for (int i = 0; i < 60; i++) {
            // Offsets run from -52 to 51 on each axis.
            int x = o.getX() + rng.nextInt(RADIUS * 2) - RADIUS, z = o.getZ() + rng.nextInt(RADIUS * 2) - RADIUS;
            BlockPos p = new BlockPos(x, top, z);
            // Only air above grass gets a plant, so the rim, path, coarse dirt, posts and trees
            // are left alone; about one in five is a dandelion.
            if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).is(Blocks.GRASS_BLOCK)) {
                set(level, p, rng.nextInt(5) == 0
                        ? Blocks.DANDELION.defaultBlockState() : Blocks.SHORT_GRASS.defaultBlockState());
            }
        }

        // $ Hall: the guild hall template, clipped to its footprint in X and Z.
        Optional<StructureTemplate> hall = level.getStructureManager().get(HALL);
        if (hall.isPresent()) {
            // The hall's corner sits at offsets (-27, 63, -14), with its floor level with the
            // platform's surface layer.
            BlockPos corner = new BlockPos(o.getX() - 27, top - 1, o.getZ() - 14);
            // The box clips the template to X offsets -27..32 and Z offsets -14..41 over the full
            // build height.
            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .setBoundingBox(new BoundingBox(corner.getX(), level.getMinBuildHeight(), corner.getZ(),
                            o.getX() + 32, level.getMaxBuildHeight(), o.getZ() + 41));
            // Flag 2 sends the changes to clients; the template's random parts use the level's
            // random, not the index-seeded one.
            hall.get().placeInWorld(level, corner, corner, settings, level.random, 2);
            // Place the canteen chefs relative to the hall's HQ origin.
            CanteenChefs.placeInHub(level, corner.offset(HallGeneration.HQ_ORIGIN));
        } else {
            WildHunt.LOGGER.error("Guild hall template {} is missing; the hub instance has no hall", HALL);
        }

        WildHunt.LOGGER.info("Built guild hub instance #{} at {} ({} chunks)", index, o, touched.size());
        // Waits only on lighting; every block write above has already happened.
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    private static void put(LevelChunk chunk, int x, int y, int z, BlockState state) {
        // Y outside the chunk's build range is ignored.
        if (y < chunk.getMinBuildHeight() || y >= chunk.getMaxBuildHeight()) return;
        // Writes to the section directly, without locking, neighbour updates, heightmaps or light,
        // which is why build recounts, primes heightmaps and lights the chunks afterwards.
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(x & 15, y & 15, z & 15, state, false);
    }

    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        level.setBlock(pos, state, net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
    }
}

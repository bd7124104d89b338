/*
 * Builds a circular island of hunting grounds around the origin of a numbered grounds slot, then
 * decorates it, spreading the work over many server ticks through a static table of running jobs
 * keyed by index. start registers a job after calling HuntingGrounds.setForced on the origin, and
 * tickAll then moves each job through a fixed sequence of phases. Terrain columns go straight into
 * chunk sections, and every chunk written is remembered for a later relight. Trees, plants, nodes,
 * the camp and the lair are then placed through ordinary level writes, all drawing on one seeded
 * random source in a fixed order. When the lair is built, the done callback receives the nest,
 * roam spots and camp.
 */
package com.zenvoza.wildhunt.hunt.locale;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.block.ShedPileBlock;
import com.zenvoza.wildhunt.hunt.LairBuilder;
import com.zenvoza.wildhunt.registry.ModBlocks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * Builds a whole hunting grounds over several ticks: island terrain themed by kind
 * is written column by column, the touched chunks are relit and marked for saving,
 * then flora, gatherable nodes, the camp and the lair are placed.
 */
public final class LocaleBuilder {

    /**
     * Theme of the grounds. It selects the surface, subsoil and deep-rock blocks, the extra hill
     * height, the tree and plant counts, and the camp colours.
     */
    public enum Kind { EMBER, STORM, BONE, HOLLOW }

    /**
     * Phases run in declaration order. Terrain can take many ticks, lighting waits on futures, and
     * each later phase completes in a single tick.
     */
    private enum Phase { TERRAIN, LIGHT, FLORA, CAMP, LAIR, DONE }

    /**
     * Handed to the done callback. camp carries the synthetic surface height computed at the end
     * of the terrain phase.
     */
    public record Result(BlockPos nest, List<BlockPos> roamSpots, BlockPos camp) {}

    /**
     * One job per grounds index: start adds entries, and tickAll removes them once their phase is
     * DONE.
     */
    private static final Map<Integer, LocaleBuilder> RUNNING = new HashMap<>();
    /**
     * The column square is 405 by 405, which is 164025 columns, so the terrain phase takes 28
     * ticks (27 full batches plus 2025 columns).
     */
    private static final int COLUMNS_PER_TICK = 6000;

    private final ServerLevel level;
    private final int index;
    private final BlockPos origin;
    private final Kind kind;
    private final LairBuilder.Kind lairKind;
    private final Consumer<Result> done;
    /**
     * Shared by every build step. Each draw shifts all later results, so reordering steps or draws
     * changes the generated world.
     */
    private final RandomSource rng;
    /**
     * Also keys the value-noise hash, so the height field is fixed by index, kind and origin.
     */
    private final long seed;

    private Phase phase = Phase.TERRAIN;
    /**
     * Linear index into the column square in row-major order, with x varying fastest. It also
     * drives progress().
     */
    private int cursor;
    /**
     * span is the square's side length; minX and minZ give its north-west corner.
     */
    private final int span, minX, minZ;
    /**
     * Both start with y 0. tickTerrain fills in y from height() before any later phase reads them.
     */
    private BlockPos camp, lair;
    private int campY;
    /**
     * Chunks written by put, keyed by packed chunk position. putIfAbsent keeps the first entry, so
     * each chunk is relit once.
     */
    private final LinkedHashMap<Long, LevelChunk> touched = new LinkedHashMap<>();
    /**
     * Created on the first LIGHT tick and polled on later ticks.
     */
    private CompletableFuture<Void> lightDone;

    private LocaleBuilder(ServerLevel level, int index, Kind kind, LairBuilder.Kind lairKind,
                          Consumer<Result> done) {
        this.level = level;
        this.index = index;
        this.origin = HuntingGrounds.origin(index);
        this.kind = kind;
        this.lairKind = lairKind;
        this.done = done;
        // Multiplication binds tighter than XOR, so this is (6070757 * (index + 1)) XOR the
        // constant. Index 0 gives 6070757 XOR the constant.
        this.seed = 6070757L * (index + 1) ^ 0x9E3779B97F4A7C15L;
        this.rng = RandomSource.create(seed);
        // Half-width 202 gives span 405, and the square covers 202 blocks on each side of the
        // origin.
        int r = 202;
        this.span = r * 2 + 1;
        this.minX = origin.getX() - r;
        this.minZ = origin.getZ() - r;
        // The camp sits 128 blocks west of the origin and the lair 104 blocks east. height()
        // flattens ground around the same camp centre.
        this.camp = new BlockPos(origin.getX() - 128, 0, origin.getZ());
        this.lair = new BlockPos(origin.getX() + 104, 0, origin.getZ());
    }

    /**
     * Returns false, doing nothing else, when a job for this index is already running. Otherwise
     * it forces the origin and queues the job.
     */
    public static boolean start(ServerLevel level, int index, Kind kind, LairBuilder.Kind lairKind,
                                Consumer<Result> done) {
        if (RUNNING.containsKey(index)) return false;
        HuntingGrounds.setForced(level, HuntingGrounds.origin(index), true);
        LocaleBuilder job = new LocaleBuilder(level, index, kind, lairKind, done);
        RUNNING.put(index, job);
        WildHunt.LOGGER.info("Building hunting grounds #{} ({}) at {}", index, kind, job.origin);
        return true;
    }

    public static boolean isRunning(int index) {
        return RUNNING.containsKey(index);
    }

    /**
     * Returns 1.0 when no job exists, whether it finished or never started. During terrain it
     * returns the fraction of columns done, so cursor 82012 gives about 0.5. Every later phase
     * reports 0.95.
     */
    public static float progress(int index) {
        LocaleBuilder job = RUNNING.get(index);
        if (job == null) return 1.0f;
        return job.phase == Phase.TERRAIN
                ? (float) job.cursor / (job.span * job.span)
                : 0.95f;
    }

    /** Advances every running job by one step and drops the finished ones. */
    public static void tickAll() {
        if (RUNNING.isEmpty()) return;
        List<Integer> finished = new ArrayList<>();
        // Iterates a snapshot, so jobs added to RUNNING while a job ticks are not visited this
        // round and do not disturb the loop. Removal waits until after the loop.
        for (LocaleBuilder job : new ArrayList<>(RUNNING.values())) {
            try {
                job.tick();
            } catch (Exception e) {
                WildHunt.LOGGER.error("Hunting grounds #{} failed to build", job.index, e);
                job.phase = Phase.DONE;
            }
            if (job.phase == Phase.DONE) finished.add(job.index);
        }
        for (int index : finished) RUNNING.remove(index);
    }

    /**
     * RIDGE maps to STORM, OSSUARY to BONE, and CITADEL or CRYPT to HOLLOW. Every other lair kind,
     * and null, maps to EMBER.
     */
    public static Kind kindFor(LairBuilder.Kind lair) {
        return lair == LairBuilder.Kind.RIDGE ? Kind.STORM
                : lair == LairBuilder.Kind.OSSUARY ? Kind.BONE
                : lair != LairBuilder.Kind.CITADEL && lair != LairBuilder.Kind.CRYPT ? Kind.EMBER : Kind.HOLLOW;
    }

    // Build steps
    private void tick() {
        // Each call performs one phase step. Only TERRAIN and LIGHT can stay on the same phase
        // across ticks.
        switch (phase) {
            case TERRAIN -> tickTerrain();
            case LIGHT -> {
                // relight runs once; its futures do the lighting work off the tick.
                if (lightDone == null) lightDone = relight();
                // Waits for lighting for at most about 600 ticks, then continues anyway. allOf
                // also counts as done when any chunk failed, so a lighting error moves on too.
                // Short-circuiting leaves lightTicks unchanged on the tick the future is done.
                if (lightDone.isDone() || ++lightTicks > 600) {
                    if (!lightDone.isDone())
                        WildHunt.LOGGER.warn("Hunting grounds #{}: lighting did not finish in time, continuing", index);
                    phase = Phase.FLORA;
                }
            }
            // Nodes are placed in the same tick but after flora, so their free-spot and ground
            // checks see the trees and plants already set.
            case FLORA -> { buildFlora(); buildNodes(); phase = Phase.CAMP; }
            case CAMP -> { buildCamp(); phase = Phase.LAIR; }
            case LAIR -> {
                Direction facing = Direction.WEST; // face into the grounds
                BlockPos nest = LairBuilder.build(level, lair, lairKind, facing);
                int ox = origin.getX(), oz = origin.getZ();
                // Three fixed points relative to the origin are passed to LairBuilder.roamSpotsAt
                // along with the nest.
                List<BlockPos> spots = LairBuilder.roamSpotsAt(level, nest, List.of(
                        new BlockPos(ox + 30, 0, oz + 125),
                        new BlockPos(ox + 30, 0, oz - 125),
                        new BlockPos(ox - 20, 0, oz + 85)));
                // DONE is set before the callback, so tickAll drops the job even if the callback
                // throws.
                phase = Phase.DONE;
                WildHunt.LOGGER.info("Hunting grounds #{} ready: camp {}, nest {}", index, camp, nest);
                done.accept(new Result(nest, spots, camp));
            }
            default -> { }
        }
    }

    /**
     * Writes at most COLUMNS_PER_TICK columns from cursor on. When the last column is done, it
     * resolves camp and lair heights and moves to LIGHT.
     */
    private void tickTerrain() {
        int total = span * span;
        int end = Math.min(total, cursor + COLUMNS_PER_TICK);
        LevelChunk chunk = null;
        // Caches the current chunk. Columns in a row share a chunk for up to 16 steps, so getChunk
        // is called only when the chunk coordinate changes.
        int chunkX = Integer.MIN_VALUE, chunkZ = Integer.MIN_VALUE;
        while (cursor < end) {
            int i = cursor++;
            // For example, i = 405 gives x = minX and z = minZ + 1, the start of the second row.
            int x = minX + i % span;
            int z = minZ + i / span;
            // An arithmetic shift by 4 floors toward negative infinity, giving correct chunk
            // coordinates for negative block positions.
            if ((x >> 4) != chunkX || (z >> 4) != chunkZ) {
                chunkX = x >> 4;
                chunkZ = z >> 4;
                chunk = level.getChunk(chunkX, chunkZ);
            }
            column(chunk, x, z);
        }
        // camp and lair use the synthetic height(), which is also the first air layer above the
        // written surface. buildCamp relies on this by placing the ground at campY - 1.
        if (cursor >= total) {
            campY = height(camp.getX(), camp.getZ());
            camp = new BlockPos(camp.getX(), campY, camp.getZ());
            lair = new BlockPos(lair.getX(), height(lair.getX(), lair.getZ()), lair.getZ());
            phase = Phase.LIGHT;
        }
    }

    /**
     * Writes into the chunk section with local coordinates from the low four bits. No block
     * updates, lighting or neighbour effects happen here, which is why touched chunks are relit
     * later. Heights outside the chunk's build range are skipped and do not mark the chunk.
     */
    private void put(LevelChunk chunk, int x, int y, int z, BlockState state) {
        if (y < chunk.getMinBuildHeight() || y >= chunk.getMaxBuildHeight()) return;
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(x & 15, y & 15, z & 15, state, false);
        touched.putIfAbsent(ChunkPos.asLong(x >> 4, z >> 4), chunk);
    }

    /**
     * Counts LIGHT ticks spent waiting. It is never reset, since the phase is left only once.
     */
    private int lightTicks;

    /** Recounts blocks, primes heightmaps and relights every touched chunk, marking it for saving. */
    private CompletableFuture<Void> relight() {
        // Heightmaps are rebuilt from the section contents because put writes past the chunk-level
        // setter that maintains them. Each chunk's initial light setup is chained before its full
        // lighting pass.
        ThreadedLevelLightEngine engine = level.getChunkSource().getLightEngine();
        Set<Heightmap.Types> types = EnumSet.of(Heightmap.Types.WORLD_SURFACE,
                Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Heightmap.Types.OCEAN_FLOOR);
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (LevelChunk chunk : touched.values()) {
            for (LevelChunkSection section : chunk.getSections()) section.recalcBlockCounts();
            Heightmap.primeHeightmaps(chunk, types);
            chunk.setUnsaved(true);
            futures.add(engine.initializeLight(chunk, true)
                    .thenCompose(c -> engine.lightChunk(c, false)));
        }
        WildHunt.LOGGER.info("Hunting grounds #{}: lighting {} chunks", index, futures.size());
        // The combined future completes once every chunk's chain has completed, normally or not.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }

    // Terrain synthesis

    private int height(int x, int z) {
        // Distance is scaled so 1.0 means 190 blocks. The island edge wobbles by up to 8% through
        // noise, and everything beyond it returns 58, the sea-floor height.
        double dx = x - origin.getX(), dz = z - origin.getZ();
        double d = Math.sqrt(dx * dx + dz * dz) / 190.0;
        double edge = 1.0 + noise(x * 0.03, z * 0.03, 3) * 0.08;
        if (d > edge) return 58;
        // Land rises from 0 to 1 over a band 0.28 wide inside the edge, then is smoothstepped. At
        // d = edge - 0.14, land is 0.5, and smoothstep leaves it at 0.5.
        double land = Mth.clamp((edge - d) / 0.28, 0, 1);
        land = land * land * (3 - 2 * land);
        double hills = noise(x * 0.012, z * 0.012, 4) * 0.5 + 0.5;
        double relief = noise(x * 0.06, z * 0.06, 2) * 0.5 + 0.5;
        // With full land, the base height ranges from 66 to 86. STORM can add up to 8 more on
        // hills, and HOLLOW up to 17.
        double h = 63 + land * (3 + hills * 16 + relief * 4);
        if (kind == Kind.STORM) h += land * hills * hills * 8;
        if (kind == Kind.HOLLOW) h += land * hills * hills * 14 + land * relief * 3;
        // flatten the camp plateau
        double cd = Math.sqrt((double) (x - (origin.getX() - 128)) * (x - (origin.getX() - 128))
                + (double) (z - origin.getZ()) * (z - origin.getZ()));
        // Within 12 blocks of the camp centre, the height is exactly 70. From 12 to 22 blocks it
        // blends back toward the natural height, so at 17 blocks k is 0.5, halfway between the
        // two.
        if (cd < 22) {
            double k = Mth.clamp((cd - 12) / 10, 0, 1);
            double flat = 70;
            h = Mth.lerp(k, flat, h);
        }
        return (int) Math.round(h);
    }

    /**
     * Columns with h above 58 are land. For h = 70, y 69 gets the top block, y 66 to 68 get
     * subsoil, y 1 to 65 get deep rock, and y 0 gets bedrock.
     */
    private void column(LevelChunk chunk, int x, int z) {
        int h = height(x, z);
        boolean land = h > 58;
        int top = Math.max(h, 58);
        put(chunk, x, 0, z, Blocks.BEDROCK.defaultBlockState());
        for (int y = 1; y < top; y++) {
            BlockState state;
            // Sea columns use the same layering with top 58: sea floor at 57, then gravel, then
            // rock.
            if (y >= top - 1) state = land ? topBlock(x, z, h) : seaFloor();
            else if (y >= top - 4) state = land ? subsoil() : Blocks.GRAVEL.defaultBlockState();
            else state = deepRock(x, y, z);
            put(chunk, x, y, z, state);
        }
        // Sea columns within 1.09 of the radius get water from 58 up to 62. Beyond that ring,
        // everything from 0 to 57 is cleared to air, bedrock included, leaving void past the
        // shore.
        if (!land) {
            double dx = x - origin.getX(), dz = z - origin.getZ();
            // Unlike height(), this distance has no edge noise, so the water ring's outer boundary
            // is a true circle.
            double d = Math.sqrt(dx * dx + dz * dz) / 190.0;
            if (d < 1.09)
                for (int y = top; y <= 62; y++)
                    put(chunk, x, y, z, Blocks.WATER.defaultBlockState());
            else
                for (int y = 0; y < top; y++) put(chunk, x, y, z, Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Bands over noise in [-1, 1]; the first matching test wins, so the order of checks sets the
     * bands. Ground at 63 or below counts as shore whatever the noise.
     */
    private BlockState topBlock(int x, int z, int h) {
        double n = noise(x * 0.11, z * 0.11, 2);
        if (h <= 63) return kind == Kind.STORM ? Blocks.GRAVEL.defaultBlockState()
                : Blocks.COARSE_DIRT.defaultBlockState();
        if (kind == Kind.HOLLOW) {
            if (n > 0.55) return Blocks.DEEPSLATE.defaultBlockState();
            if (n > 0.30) return Blocks.TUFF.defaultBlockState();
            if (n > 0.10) return Blocks.ANDESITE.defaultBlockState();
            if (n < -0.60) return Blocks.MOSS_BLOCK.defaultBlockState();
            if (n < -0.35) return Blocks.GRAVEL.defaultBlockState();
            return Blocks.STONE.defaultBlockState();
        }
        if (kind == Kind.BONE) {
            if (n > 0.50) return Blocks.CALCITE.defaultBlockState();
            if (n > 0.30) return Blocks.DIORITE.defaultBlockState();
            if (n > 0.12) return Blocks.GRAVEL.defaultBlockState();
            if (n < -0.55) return Blocks.COARSE_DIRT.defaultBlockState();
            if (n < -0.30) return Blocks.SAND.defaultBlockState();
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        if (kind == Kind.EMBER) {
            if (n > 0.55) return Blocks.BASALT.defaultBlockState();
            if (n > 0.35) return Blocks.COARSE_DIRT.defaultBlockState();
            if (n < -0.55) return Blocks.PODZOL.defaultBlockState();
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        // storm
        if (h > 80 && n > 0.10) return Blocks.STONE.defaultBlockState();
        if (n > 0.50) return Blocks.MOSS_BLOCK.defaultBlockState();
        if (n < -0.60) return Blocks.COARSE_DIRT.defaultBlockState();
        return Blocks.GRASS_BLOCK.defaultBlockState();
    }

    /**
     * BONE uses gravel one time in three and HOLLOW uses tuff one time in three. EMBER uses tuff
     * one time in five. STORM always gets dirt and, through short-circuiting, draws nothing from
     * rng.
     */
    private BlockState subsoil() {
        if (kind == Kind.BONE) return rng.nextInt(3) == 0 ? Blocks.GRAVEL.defaultBlockState()
                : Blocks.DIRT.defaultBlockState();
        if (kind == Kind.HOLLOW) return rng.nextInt(3) == 0 ? Blocks.TUFF.defaultBlockState()
                : Blocks.STONE.defaultBlockState();
        return kind == Kind.EMBER && rng.nextInt(5) == 0 ? Blocks.TUFF.defaultBlockState()
                : Blocks.DIRT.defaultBlockState();
    }

    /**
     * One time in three gravel, otherwise sand.
     */
    private BlockState seaFloor() {
        return rng.nextInt(3) == 0 ? Blocks.GRAVEL.defaultBlockState() : Blocks.SAND.defaultBlockState();
    }

    /**
     * One draw per block. Odds per kind: EMBER 1/24 each for blackstone and tuff, BONE 1/16 each
     * for calcite and diorite, HOLLOW 5/14 deepslate with 1/14 each for tuff and amethyst, STORM
     * 1/20 each for andesite and deepslate.
     */
    private BlockState deepRock(int x, int y, int z) {
        if (kind == Kind.EMBER) {
            int r = rng.nextInt(24);
            return r == 0 ? Blocks.BLACKSTONE.defaultBlockState()
                    : r == 1 ? Blocks.TUFF.defaultBlockState() : Blocks.STONE.defaultBlockState();
        }
        if (kind == Kind.BONE) {
            int r = rng.nextInt(16);
            return r == 0 ? Blocks.CALCITE.defaultBlockState()
                    : r == 1 ? Blocks.DIORITE.defaultBlockState() : Blocks.STONE.defaultBlockState();
        }
        if (kind == Kind.HOLLOW) {
            int r = rng.nextInt(14);
            return r < 5 ? Blocks.DEEPSLATE.defaultBlockState()
                    : r == 5 ? Blocks.TUFF.defaultBlockState()
                    : r == 6 ? Blocks.AMETHYST_BLOCK.defaultBlockState() : Blocks.STONE.defaultBlockState();
        }
        int r = rng.nextInt(20);
        return r == 0 ? Blocks.ANDESITE.defaultBlockState()
                : r == 1 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /**
     * Sums octaves of value noise, halving amplitude and roughly doubling frequency each step,
     * with slightly different x and z factors. Dividing by the summed amplitude keeps the result
     * in [-1, 1]; three octaves divide by 1.75.
     */
    private double noise(double x, double z, int octaves) {
        double sum = 0, amp = 1, norm = 0;
        for (int o = 0; o < octaves; o++) {
            sum += valueNoise(x, z, o) * amp;
            norm += amp;
            x *= 2.03;
            z *= 1.97;
            amp *= 0.5;
        }
        return sum / norm;
    }

    /**
     * Smoothstepped weights make the bilinear blend of the four lattice corners continuous across
     * cell borders.
     */
    private double valueNoise(double x, double z, int octave) {
        int x0 = Mth.floor(x), z0 = Mth.floor(z);
        double fx = x - x0, fz = z - z0;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(x0, z0, octave), b = hash(x0 + 1, z0, octave);
        double c = hash(x0, z0 + 1, octave), d = hash(x0 + 1, z0 + 1, octave);
        return Mth.lerp(fz, Mth.lerp(fx, a, b), Mth.lerp(fx, c, d));
    }

    private double hash(int x, int z, int octave) {
        // The coordinates are multiplied as longs, so the products wrap in 64 bits instead of
        // overflowing int.
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL) ^ (octave * 0x165667B19E3779B9L);
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        // The low 24 bits map linearly to [-1, 1]: 0 gives -1 and 0xFFFFFF gives 1.
        return (h & 0xFFFFFFL) / (double) 0xFFFFFF * 2 - 1;
    }

    // Flora and scenery

    private void buildFlora() {
        // Decoration stays within 184 blocks of the origin.
        int r = 184;

        // trees from the registered configured features
        Holder<ConfiguredFeature<?, ?>> tree1 = feature(kind == Kind.STORM ? TreeFeatures.SPRUCE
                : kind == Kind.BONE ? TreeFeatures.BIRCH : TreeFeatures.OAK);
        Holder<ConfiguredFeature<?, ?>> tree2 = feature(kind == Kind.STORM ? TreeFeatures.PINE
                : kind == Kind.BONE ? TreeFeatures.SUPER_BIRCH_BEES : TreeFeatures.FANCY_OAK);
        // HOLLOW gets no trees, so its lookups happen but the loop never runs.
        int trees = kind == Kind.STORM ? 440 : kind == Kind.BONE ? 150 : kind == Kind.HOLLOW ? 0 : 230;
        for (int i = 0; i < trees; i++) {
            BlockPos p = randomLand(r);
            // Positions from randomLand can be null. nearCampOrLair keeps trees 20 blocks from the
            // camp and 56 from the lair.
            if (p == null || nearCampOrLair(p, 20)) continue;
            BlockState ground = level.getBlockState(p.below());
            if (!(ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.PODZOL)
                    || ground.is(Blocks.MOSS_BLOCK) || ground.is(Blocks.DIRT))) continue;
            // One tree in four uses the second feature.
            Holder<ConfiguredFeature<?, ?>> tree = rng.nextInt(4) == 0 ? tree2 : tree1;
            // feature() returns null when the key is absent from the registry; such trees are
            // silently skipped.
            if (tree != null) tree.value().place(level, level.getChunkSource().getGenerator(), rng, p);
        }

        // bare dead trunks for the ember and bone grounds
        if (kind == Kind.EMBER || kind == Kind.BONE) {
            Block trunk = kind == Kind.BONE ? Blocks.STRIPPED_BIRCH_LOG : Blocks.STRIPPED_DARK_OAK_LOG;
            // BONE gets 140 dead trunks and EMBER gets 100.
            for (int i = 0; i < (kind == Kind.BONE ? 140 : 100); i++) {
                BlockPos p = randomLand(r);
                if (p == null || nearCampOrLair(p, 16)) continue;
                // Trunks are 3 to 6 blocks tall. Half get a sideways stub at the top, with its
                // axis matching the direction it sticks out.
                int hgt = 3 + rng.nextInt(4);
                for (int y = 0; y < hgt; y++) set(p.above(y), trunk.defaultBlockState());
                if (rng.nextBoolean()) {
                    Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(rng);
                    BlockPos b = p.above(hgt - 1).relative(dir);
                    set(b, trunk.defaultBlockState().setValue(RotatedPillarBlock.AXIS, dir.getAxis()));
                }
            }
        }

        // amethyst spires for the hollow places
        if (kind == Kind.HOLLOW) {
            // A third of the spires are a budding block replacing the ground with a cluster on it.
            // The rest are 2 to 6 block columns, sometimes capped with amethyst and then a
            // cluster.
            for (int i = 0; i < 160; i++) {
                BlockPos p = randomLand(r);
                if (p == null || nearCampOrLair(p, 18)) continue;
                if (rng.nextInt(3) == 0) {
                    set(p.below(), Blocks.BUDDING_AMETHYST.defaultBlockState());
                    set(p, Blocks.AMETHYST_CLUSTER.defaultBlockState());
                } else {
                    int hgt = 2 + rng.nextInt(5);
                    for (int y = 0; y < hgt; y++)
                        set(p.above(y), (y == hgt - 1 && rng.nextBoolean()
                                ? Blocks.AMETHYST_BLOCK : Blocks.DEEPSLATE).defaultBlockState());
                    if (rng.nextBoolean()) set(p.above(hgt), Blocks.AMETHYST_CLUSTER.defaultBlockState());
                }
            }
        }

        // ground cover: grass, flowers and other small plants
        int cover = kind == Kind.STORM ? 5600 : kind == Kind.BONE ? 3000
                : kind == Kind.HOLLOW ? 1800 : 3800;
        // roll falls into 20 buckets. For STORM, for example, 10 of 20 rolls give short grass and
        // 5 give fern.
        for (int i = 0; i < cover; i++) {
            BlockPos p = randomLand(r);
            if (p == null) continue;
            BlockState ground = level.getBlockState(p.below());
            // Only empty spots are used, so a second hit on the same spot is skipped.
            if (!level.getBlockState(p).isAir()) continue;
            int roll = rng.nextInt(20);
            BlockState plant;
            if (kind == Kind.STORM) {
                if (!(ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.MOSS_BLOCK)
                        || ground.is(Blocks.COARSE_DIRT))) continue;
                plant = roll < 10 ? Blocks.SHORT_GRASS.defaultBlockState()
                        : roll < 15 ? Blocks.FERN.defaultBlockState()
                        : roll < 17 ? Blocks.LARGE_FERN.defaultBlockState()
                        : roll < 19 ? Blocks.BLUE_ORCHID.defaultBlockState()
                        : Blocks.MOSS_CARPET.defaultBlockState();
                if (plant.is(Blocks.LARGE_FERN)) continue; // singles only
            } else if (kind == Kind.HOLLOW) {
                if (!(ground.is(Blocks.MOSS_BLOCK) || ground.is(Blocks.GRAVEL)
                        || ground.is(Blocks.STONE) || ground.is(Blocks.TUFF))) continue;
                plant = roll < 8 ? Blocks.MOSS_CARPET.defaultBlockState()
                        : roll < 14 ? Blocks.DEAD_BUSH.defaultBlockState()
                        : roll < 17 ? Blocks.SMALL_AMETHYST_BUD.defaultBlockState()
                        : Blocks.POINTED_DRIPSTONE.defaultBlockState();
                // Dead bushes survive only on gravel and otherwise become moss carpet. Carpet not
                // on moss is then dropped half the time.
                if (plant.is(Blocks.DEAD_BUSH) && !ground.is(Blocks.GRAVEL))
                    plant = Blocks.MOSS_CARPET.defaultBlockState();
                if (plant.is(Blocks.MOSS_CARPET) && !ground.is(Blocks.MOSS_BLOCK) && rng.nextBoolean())
                    continue;
            } else if (kind == Kind.BONE) {
                if (!(ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.COARSE_DIRT)
                        || ground.is(Blocks.SAND) || ground.is(Blocks.GRAVEL))) continue;
                plant = roll < 7 ? Blocks.SHORT_GRASS.defaultBlockState()
                        : roll < 16 ? Blocks.DEAD_BUSH.defaultBlockState()
                        : roll < 18 ? Blocks.WHITE_TULIP.defaultBlockState()
                        : Blocks.SKELETON_SKULL.defaultBlockState();
                // Grass off grass blocks becomes a dead bush. Tulips off grass are dropped, and
                // skulls survive one time in six, about one cover attempt in 120.
                if (plant.is(Blocks.SHORT_GRASS) && !ground.is(Blocks.GRASS_BLOCK))
                    plant = Blocks.DEAD_BUSH.defaultBlockState();
                if ((plant.is(Blocks.WHITE_TULIP) && !ground.is(Blocks.GRASS_BLOCK))
                        || (plant.is(Blocks.SKELETON_SKULL) && rng.nextInt(6) != 0)) continue;
            } else {
                if (!(ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.COARSE_DIRT)
                        || ground.is(Blocks.PODZOL))) continue;
                plant = roll < 9 ? Blocks.SHORT_GRASS.defaultBlockState()
                        : roll < 15 ? Blocks.DEAD_BUSH.defaultBlockState()
                        : roll < 18 ? Blocks.BROWN_MUSHROOM.defaultBlockState()
                        : Blocks.ORANGE_TULIP.defaultBlockState();
                // Dead bushes stay only on coarse dirt; elsewhere they become short grass.
                if (plant.is(Blocks.DEAD_BUSH) && !ground.is(Blocks.COARSE_DIRT))
                    plant = Blocks.SHORT_GRASS.defaultBlockState();
            }
            set(p, plant);
        }

        // rock outcrops scattered over the grounds
        for (int i = 0; i < 70; i++) {
            // Each outcrop is a half-ellipsoid of size 1 to 3, squashed vertically by the 1.5
            // weight and roughened by a random +0 or +1 on the bound. oy - 1 sinks the base one
            // block into the ground. For size 2, (2, 0, 0) always fits, while oy = 2 gives 6 and
            // never fits.
            BlockPos p = randomLand(r);
            if (p == null || nearCampOrLair(p, 18)) continue;
            int size = 1 + rng.nextInt(3);
            for (int ox = -size; ox <= size; ox++)
                for (int oy = 0; oy <= size; oy++)
                    for (int oz = -size; oz <= size; oz++)
                        if (ox * ox + oy * oy * 1.5 + oz * oz <= size * size + rng.nextInt(2)) {
                            BlockState rock = kind == Kind.STORM
                                    ? (rng.nextInt(4) == 0 ? Blocks.MOSSY_COBBLESTONE
                                    : rng.nextBoolean() ? Blocks.STONE : Blocks.ANDESITE).defaultBlockState()
                                    : kind == Kind.HOLLOW
                                    ? (rng.nextInt(6) == 0 ? Blocks.AMETHYST_BLOCK
                                    : rng.nextBoolean() ? Blocks.DEEPSLATE : Blocks.TUFF).defaultBlockState()
                                    : kind == Kind.BONE
                                    ? (rng.nextInt(5) == 0 ? Blocks.BONE_BLOCK
                                    : rng.nextBoolean() ? Blocks.CALCITE : Blocks.DIORITE).defaultBlockState()
                                    : (rng.nextInt(3) == 0 ? Blocks.BASALT
                                    : rng.nextBoolean() ? Blocks.BLACKSTONE : Blocks.TUFF).defaultBlockState();
                            set(p.offset(ox, oy - 1, oz), rock);
                        }
        }
    }

    /** Scatters gatherable nodes over the grounds and shed piles around the lair. */
    private void buildNodes() {
        // The radius is slightly smaller than the flora radius.
        int r = 182;
        scatterNodes(ModBlocks.HERB_PATCH.get().defaultBlockState(),
                kind == Kind.HOLLOW ? 50 : 90, r, ground -> ground.is(Blocks.GRASS_BLOCK)
                        || ground.is(Blocks.MOSS_BLOCK) || ground.is(Blocks.PODZOL)
                        || ground.is(Blocks.COARSE_DIRT));
        // The predicate accepts any ground, but scatterNodes still requires a solid-render block
        // below.
        scatterNodes(ModBlocks.BONE_PILE.get().defaultBlockState(),
                kind == Kind.BONE ? 60 : 36, r, ground -> true);
        scatterNodes(ModBlocks.ORE_VEIN.get().defaultBlockState(), 40, r,
                ground -> ground.is(Blocks.STONE) || ground.is(Blocks.ANDESITE)
                        || ground.is(Blocks.BASALT) || ground.is(Blocks.DEEPSLATE)
                        || ground.is(Blocks.TUFF) || ground.is(Blocks.CALCITE)
                        || ground.is(Blocks.DIORITE) || ground.is(Blocks.GRAVEL)
                        || ground.is(Blocks.BLACKSTONE));
        // shed piles around the lair, outside its arena
        int arena = lairKind == LairBuilder.Kind.CAVE ? 36
                : lairKind == LairBuilder.Kind.RIDGE ? 46
                : lairKind == LairBuilder.Kind.OSSUARY ? 44
                : lairKind == LairBuilder.Kind.CITADEL ? 84
                : lairKind == LairBuilder.Kind.CRYPT ? 46 : 40;
        // Piles fall in a ring from arena + 8 to arena + 44 blocks from the lair, so for CITADEL
        // that is 92 to 128 blocks. The block state records which lair kind left them.
        BlockState shed = ModBlocks.SHED_PILE.get().defaultBlockState()
                .setValue(ShedPileBlock.LEAVINGS, ShedPileBlock.Leavings.of(lairKind));
        int placed = 0;
        // At most 14 piles in 600 tries. Spots outside the decoration radius, low, occupied or on
        // non-solid ground are skipped, so fewer may be placed.
        for (int i = 0; i < 600 && placed < 14; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            double d = arena + 8 + rng.nextDouble() * 36;
            int x = (int) Math.round(lair.getX() + Math.cos(a) * d);
            int z = (int) Math.round(lair.getZ() + Math.sin(a) * d);
            if (horiz(new BlockPos(x, 0, z), origin) > (double) r * r) continue;
            BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            if (p.getY() <= 62) continue;
            if (!level.getBlockState(p).canBeReplaced()) continue;
            if (!level.getBlockState(p.below()).isSolidRender(level, p.below())) continue;
            set(p, shed);
            placed++;
        }
    }

    /**
     * Tries up to eight times count positions and stops once count nodes are placed. With count 90
     * that is 720 tries, and the result may fall short.
     */
    private void scatterNodes(BlockState node, int count, int r, Predicate<BlockState> groundOk) {
        int placed = 0;
        for (int i = 0; i < count * 8 && placed < count; i++) {
            BlockPos p = randomLand(r);
            // Nodes keep 10 blocks from the camp and 46 from the lair.
            if (p == null || nearCampOrLair(p, 10)) continue;
            if (!level.getBlockState(p).canBeReplaced()) continue;
            BlockState ground = level.getBlockState(p.below());
            if (!ground.isSolidRender(level, p.below()) || !groundOk.test(ground)) continue;
            set(p, node);
            placed++;
        }
    }

    /**
     * Returns null rather than throwing when the key is missing from the registry.
     */
    private Holder<ConfiguredFeature<?, ?>> feature(ResourceKey<ConfiguredFeature<?, ?>> key) {
        return level.registryAccess().registryOrThrow(Registries.CONFIGURED_FEATURE)
                .getHolder(key).orElse(null);
    }

    /** A random surface position on dry land inside a circle of the grounds. */
    private BlockPos randomLand(int radius) {
        double a = rng.nextDouble() * Math.PI * 2;
        // Taking the square root of the radius draw spreads points evenly over the disc's area
        // instead of bunching them at the centre.
        double d = Math.sqrt(rng.nextDouble()) * radius;
        int x = (int) Math.round(origin.getX() + Math.cos(a) * d);
        int z = (int) Math.round(origin.getZ() + Math.sin(a) * d);
        // The heightmap gives the first position above the surface, so callers place at p and read
        // the ground at p.below().
        BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        // Returns null when that position is at y 62 or lower.
        return p.getY() <= 62 ? null : p;
    }

    private boolean nearCampOrLair(BlockPos p, int dist) {
        // Compares squared distances. The lair gets 36 extra blocks, so dist 20 means 20 from the
        // camp and 56 from the lair.
        return horiz(p, camp) < (double) dist * dist
                || horiz(p, lair) < (double) (dist + 36) * (dist + 36);
    }

    /**
     * Squared horizontal distance; y is ignored.
     */
    private static double horiz(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    // Camp

    private void buildCamp() {
        // The cleared disc is every offset with x² + z² ≤ 52, about 7 blocks across. The floor at
        // y - 1 is path, with coarse dirt one time in five, and 7 layers above it are cleared to
        // air.
        int cx = camp.getX(), cz = camp.getZ(), y = campY;
        // clear the camp ground
        for (int x = -7; x <= 7; x++)
            for (int z = -7; z <= 7; z++)
                if (x * x + z * z <= 52) {
                    set(new BlockPos(cx + x, y - 1, cz + z),
                            rng.nextInt(5) == 0 ? Blocks.COARSE_DIRT.defaultBlockState()
                                    : Blocks.DIRT_PATH.defaultBlockState());
                    for (int yy = y; yy <= y + 6; yy++) set(new BlockPos(cx + x, yy, cz + z),
                            Blocks.AIR.defaultBlockState());
                }

        // the tent: a pitched wool roof with a closed back and a bed inside
        int tx = cx - 3, tz = cz;
        // STORM uses grey wool with cyan trim; every other kind uses white with orange.
        BlockState wool = kind == Kind.STORM ? Blocks.LIGHT_GRAY_WOOL.defaultBlockState()
                : Blocks.WHITE_WOOL.defaultBlockState();
        BlockState trim = kind == Kind.STORM ? Blocks.CYAN_WOOL.defaultBlockState()
                : Blocks.ORANGE_WOOL.defaultBlockState();
        // Only the block where |dz| equals 2 - h is kept. That is one block per dz, at height 2 -
        // |dz|, forming an inverted V across z that runs along x: dz of ±2 at h 0, ±1 at h 1, 0 at
        // h 2.
        for (int dz = -2; dz <= 2; dz++) {
            for (int dx = -2; dx <= 1; dx++) {
                int layer = 2 - Math.abs(dz); // pitched ridge
                for (int h = 0; h <= layer; h++) {
                    BlockPos p = new BlockPos(tx + dx, y + h, tz + dz);
                    boolean ridge = Math.abs(dz) == 2 - h;
                    if (ridge) set(p, h == 2 ? trim : wool);
                }
            }
        }
        // Posts stand at dx -2 and 1. Written after the roof, they replace its trim at those two
        // ends. The closed back and the bed below in turn overwrite parts of the rear post, so the
        // write order shapes the result.
        for (int dx = -2; dx <= 1; dx += 3) for (int h = 0; h <= 2; h++)
            set(new BlockPos(tx + dx, y + h, tz), Blocks.SPRUCE_FENCE.defaultBlockState());
        for (int dx = -2; dx <= 1; dx++)
            set(new BlockPos(tx + dx, y + 3, tz), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
        for (int dz = -1; dz <= 1; dz++) for (int h = 0; h <= 1; h++)
            set(new BlockPos(tx - 2, y + h, tz + dz), wool); // closed back
        set(new BlockPos(tx - 1, y, tz), Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.WEST).setValue(BedBlock.PART, BedPart.FOOT));
        set(new BlockPos(tx - 2, y, tz), Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.WEST).setValue(BedBlock.PART, BedPart.HEAD));
        set(new BlockPos(tx - 2, y, tz), Blocks.RED_BED.defaultBlockState()
                .setValue(BedBlock.FACING, Direction.WEST).setValue(BedBlock.PART, BedPart.HEAD));
        // The loot table is set after the chest, because it needs the chest's block entity in
        // place.
        BlockPos chest = new BlockPos(tx + 3, y, tz - 2);
        set(chest, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH));
        RandomizableContainer.setBlockEntityLootTable(level, rng, chest,
                ResourceKey.create(Registries.LOOT_TABLE,
                        ResourceLocation.fromNamespaceAndPath("wildhunt", "chests/supply_box")));
        set(new BlockPos(tx + 3, y, tz + 2), Blocks.BARREL.defaultBlockState());

        // firepit
        BlockPos fire = new BlockPos(cx + 1, y, cz);
        set(fire, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        // Cobblestone replaces the path floor under the four horizontal neighbours of the
        // campfire.
        for (Direction d : Direction.Plane.HORIZONTAL)
            set(fire.relative(d).below(), Blocks.COBBLESTONE.defaultBlockState());

        // lanterns on spruce posts
        for (int[] o : new int[][]{{4, -4}, {4, 4}, {-4, 4}, {-5, -4}}) {
            // Each post is two fences with a standing lantern on top.
            BlockPos post = new BlockPos(cx + o[0], y, cz + o[1]);
            set(post, Blocks.SPRUCE_FENCE.defaultBlockState());
            set(post.above(), Blocks.SPRUCE_FENCE.defaultBlockState());
            set(post.above(2), Blocks.LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, false));
        }
        // the standard: a tall post and a banner
        BlockPos bannerPost = new BlockPos(cx + 5, y, cz);
        // Three fences topped by a banner in the kind's trim colour.
        for (int h = 0; h < 3; h++) set(bannerPost.above(h), Blocks.SPRUCE_FENCE.defaultBlockState());
        set(bannerPost.above(3), (kind == Kind.STORM ? Blocks.CYAN_BANNER : Blocks.ORANGE_BANNER)
                .defaultBlockState());
        // spruce stair stools
        set(new BlockPos(cx + 3, y, cz - 2), Blocks.SPRUCE_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.WEST).setValue(StairBlock.HALF, Half.BOTTOM));
        set(new BlockPos(cx + 3, y, cz + 2), Blocks.SPRUCE_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.WEST).setValue(StairBlock.HALF, Half.BOTTOM));

        // approach torches
        for (int i = 1; i <= 4; i++) {
            // Torches run east beyond the cleared disc, at cx + 9, 12, 15 and 18, alternating
            // between z - 2 and z + 2. Each sits on the surface and is placed only over
            // solid-render ground.
            BlockPos t = new BlockPos(cx + 6 + i * 3, 0, cz + (i % 2 == 0 ? 2 : -2));
            BlockPos g = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, t);
            if (level.getBlockState(g.below()).isSolidRender(level, g.below()))
                set(g, Blocks.TORCH.defaultBlockState());
        }
    }

    /**
     * Unlike put, these writes go through the level, so block entities and heightmaps follow.
     * UPDATE_CLIENTS sends the change to clients without the neighbour-update flag.
     */
    private void set(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}

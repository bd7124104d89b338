/*
 * Rewrites blocks in a loaded server level to raise or sink a boss arena around a centre, and
 * scorches clearings at roaming points around it. The entry method seeds one random source from
 * the centre, forces nearby chunks to load, reads the surface height and hands off to the carver
 * for the requested kind, which returns the nest position. Each carver walks a square of columns
 * and compares each column's distance to a noise-wobbled rim to choose its top. It clears above
 * that top, backfills rock below and paints the top block from a weighted palette, then scatters
 * decorations placed by a short downward ground scan. All writes go through one bounds-checked
 * setter. Every placement draws from the one random source in loop order, so reordering loops
 * changes all later placements.
 */
package com.zenvoza.wildhunt.hunt;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Procedurally carves the lairs (cave, crater, ridge, ossuary, citadel, crypt) and the scorched
 * roaming clearings around them. Outlines are wobbled with noise rather than plain circles.
 */
public final class LairBuilder {

    /**
     * The six arena shapes; build dispatches on these to choose both the carver and the
     * chunk-loading radius.
     */
    public enum Kind { CAVE, CRATER, RIDGE, OSSUARY, CITADEL, CRYPT;
        /**
         * Compares case-insensitively against the lower-case names. Any other text, including null
         * or "cave", falls through to CAVE, so a misspelt name yields a cave rather than an error.
         */
        public static Kind parse(String s) {
            if ("crater".equalsIgnoreCase(s)) return CRATER;
            if ("ridge".equalsIgnoreCase(s)) return RIDGE;
            if ("ossuary".equalsIgnoreCase(s)) return OSSUARY;
            if ("citadel".equalsIgnoreCase(s)) return CITADEL;
            if ("crypt".equalsIgnoreCase(s)) return CRYPT;
            return CAVE;
        }
    }

    /**
     * Update flag for every setBlock call here: 2 sends the change to clients but leaves out the
     * neighbour-notify bit (1), so each block is written without notifying its neighbours.
     */
    private static final int FLAG = 2;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private LairBuilder() {}

    // ------------------------------------------------------------------ entry

    public static BlockPos build(ServerLevel level, BlockPos center, Kind kind, Direction facing) {
        // The same centre gives the same random sequence. Mixing in a constant keeps this stream
        // apart from the roamSpots stream even when the nest equals the centre.
        RandomSource rng = RandomSource.create(center.asLong() ^ 0x5EEDA5F1L);
        // Chunk-loading radius per kind, each at least the half-width of that carver's column
        // loop: CAVE 36 against 30+4, RIDGE 46 against 34+10, OSSUARY 44 against 32+8, CITADEL 84
        // against 68+14, CRYPT 46 against 34+8, and the final 40 (CRATER) against 32+8.
        int radius = kind == Kind.CAVE ? 36 : kind == Kind.RIDGE ? 46 : kind == Kind.OSSUARY ? 44 : kind == Kind.CITADEL ? 84 : kind == Kind.CRYPT ? 46 : 40;
        // Shifting right by 4 turns block coordinates into chunk coordinates and rounds down for
        // negatives too; x=100 with radius 36 loads chunks 64>>4=4 through 136>>4=8. Loading first
        // means the heightmap reads and block writes below act on generated terrain.
        for (int cx = (center.getX() - radius) >> 4; cx <= (center.getX() + radius) >> 4; cx++)
            for (int cz = (center.getZ() - radius) >> 4; cz <= (center.getZ() + radius) >> 4; cz++) level.getChunk(cx, cz);
        // The heightmap position is the first free block above the highest motion-blocking block
        // that isn't leaves, so tree canopies don't raise the arena. Carvers receive it as the
        // surface.
        int surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center).getY();
        // Start time for the build duration in the log line.
        long t0 = System.nanoTime();
        // An exhaustive switch over the enum, so a new Kind needs a case here. Every carver gets
        // the same centre column, surface height, facing and shared random source, and returns the
        // nest position.
        BlockPos nest = switch (kind) {
            case CAVE -> cave(level, center.getX(), surface, center.getZ(), facing, rng);
            case CRATER -> crater(level, center.getX(), surface, center.getZ(), facing, rng);
            case RIDGE -> ridge(level, center.getX(), surface, center.getZ(), facing, rng);
            case OSSUARY -> ossuary(level, center.getX(), surface, center.getZ(), facing, rng);
            case CITADEL -> citadel(level, center.getX(), surface, center.getZ(), facing, rng);
            case CRYPT -> crypt(level, center.getX(), surface, center.getZ(), facing, rng);
        };
        // Integer division truncates the duration to whole milliseconds.
        WildHunt.LOGGER.info("Built {} lair at {} in {} ms", kind, nest, (System.nanoTime() - t0) / 1_000_000);
        return nest;
    }

    /** Ring of far roaming spots with cosmetic scorched clearings. */
    public static List<BlockPos> roamSpots(ServerLevel level, BlockPos nest, int count) {
        // Seeded from the nest with its own constant, so a given nest and count always produce the
        // same sequence of angles and distances.
        RandomSource rng = RandomSource.create(nest.asLong() ^ 0xA5F00DL);
        List<BlockPos> spots = new ArrayList<>();
        // A random starting angle, so the ring isn't aligned to the axes the same way for every
        // nest.
        double base = rng.nextDouble() * Math.PI * 2;
        for (int i = 0; i < count; i++) {
            // Spots are spread evenly around the circle with up to ±0.3 rad of jitter. With count
            // 4 they sit about 90° apart, each shifted by at most about 17°. A count of zero or
            // less skips the loop and returns an empty list.
            double a = base + (Math.PI * 2 * i / count) + (rng.nextDouble() - 0.5) * 0.6;
            // Each spot lies 80 to just under 130 blocks from the nest.
            double d = 80 + rng.nextDouble() * 50;
            int x = (int) Math.round(nest.getX() + Math.cos(a) * d);
            int z = (int) Math.round(nest.getZ() + Math.sin(a) * d);
            // Loads the chunks covering ±8 blocks around the spot, which includes the clearing's
            // ±6 square.
            for (int cx = (x - 8) >> 4; cx <= (x + 8) >> 4; cx++)
                for (int cz = (z - 8) >> 4; cz <= (z + 8) >> 4; cz++) level.getChunk(cx, cz);
            // The y of 0 is ignored by the heightmap lookup. The stored position is the first free
            // block above the ground at that column.
            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            // Draws from the same random source as the angles, so each clearing's block choices
            // depend on every spot made before it.
            scorchClearing(level, ground, rng);
            spots.add(ground);
        }
        return spots;
    }

    /** Scorch clearings at explicit centres. */
    public static List<BlockPos> roamSpotsAt(ServerLevel level, BlockPos nest, List<BlockPos> centres) {
        // Uses the roamSpots seed. Here the random source only feeds block choices, because the
        // positions come from the caller.
        RandomSource rng = RandomSource.create(nest.asLong() ^ 0xA5F00DL);
        List<BlockPos> spots = new ArrayList<>();
        // Only each centre's x and z are used; y is replaced by the heightmap height. Output order
        // follows input order, and an empty input gives an empty list.
        for (BlockPos c : centres) {
            for (int cx = (c.getX() - 8) >> 4; cx <= (c.getX() + 8) >> 4; cx++)
                for (int cz = (c.getZ() - 8) >> 4; cz <= (c.getZ() + 8) >> 4; cz++) level.getChunk(cx, cz);
            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(c.getX(), 0, c.getZ()));
            scorchClearing(level, ground, rng);
            spots.add(ground);
        }
        return spots;
    }

    /**
     * Reshapes the surface of a roughly round patch centred on the given ground position, column
     * by column.
     */
    private static void scorchClearing(ServerLevel level, BlockPos at, RandomSource rng) {
        // Scans a 13 by 13 square; the distance test below trims it to a wobbly disc.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
            // wobble stays in [-1, 1], so the cutoff x²+z² ≤ 36+8w ranges from 28 to 44, a radius
            // of about 5.3 to 6.6. A corner offset such as (6, 6), at 72, never qualifies.
            double w = wobble(at.getX() + x, at.getZ() + z, 1.5);
            if (x * x + z * z > 36 + w * 8) continue;
            // Each column reads its own height, so the scorch follows uneven ground instead of the
            // centre's level.
            BlockPos g = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.offset(x, 0, z));
            // Checks the free block and the three above it. Anything there that is neither air nor
            // solid is removed, while solid blocks stay. The ground block below is then repainted
            // from a palette whose weights sum to 100.
            for (int y = g.getY(); y <= g.getY() + 3; y++) {
                BlockState st = level.getBlockState(new BlockPos(g.getX(), y, g.getZ()));
                if (!st.isAir() && !st.isSolid()) air(level, g.getX(), y, g.getZ());
            }
            set(level, g.getX(), g.getY() - 1, g.getZ(), pick(rng,
                    Blocks.COARSE_DIRT, 30, Blocks.BASALT, 20, Blocks.GRAVEL, 15, Blocks.BLACKSTONE, 15,
                    Blocks.NETHERRACK, 8, Blocks.MAGMA_BLOCK, 6, Blocks.SOUL_SOIL, 6));
            // One column in 9 gets a scorched track on top. Of the remaining columns one in 20
            // gets a bone block, about 4.4% overall (8/9 × 1/20).
            if (rng.nextInt(9) == 0) set(level, g.getX(), g.getY(), g.getZ(), ModBlocks.SCORCHED_TRACK.get().defaultBlockState());
            else if (rng.nextInt(20) == 0) set(level, g.getX(), g.getY(), g.getZ(), Blocks.BONE_BLOCK.defaultBlockState());
        }
    }

    // ----------------------------------------------------------------- helpers

    private static BlockState pick(RandomSource rng, Object... weighted) {
        // Expects alternating Block, Integer pairs; the sum of the weights is the range of one
        // uniform draw. Every palette in this class sums to 100 except the ridge spire mix, which
        // sums to 96.
        int total = 0;
        for (int i = 1; i < weighted.length; i += 2) total += (int) weighted[i];
        // Needs a positive total: nextInt rejects a bound of zero or less, so an empty list or
        // all-zero weights throws.
        int r = rng.nextInt(total);
        // Subtracts weights in order until r goes negative. With BLACKSTONE 42, BASALT 22 and
        // r=50: 50-42=8, then 8-22=-14, which picks BASALT. Each block's chance is its weight over
        // the total.
        for (int i = 0; i < weighted.length; i += 2) {
            r -= (int) weighted[i + 1];
            if (r < 0) return ((Block) weighted[i]).defaultBlockState();
        }
        // Returns the first block if the walk ends without r going negative.
        return ((Block) weighted[0]).defaultBlockState();
    }

    /**
     * Shell, wall and boulder stone for the cave and crater arenas: 42% blackstone, 22% basalt,
     * and the rest deepslate, tuff and bricks.
     */
    private static BlockState rock(RandomSource rng) {
        return pick(rng, Blocks.BLACKSTONE, 42, Blocks.BASALT, 22, Blocks.DEEPSLATE, 14,
                Blocks.TUFF, 12, Blocks.POLISHED_BLACKSTONE_BRICKS, 5, Blocks.COBBLED_DEEPSLATE, 5);
    }

    /**
     * General arena surface for the cave and crater outside the nest; in the crater it covers the
     * bowl inside d 0.82.
     */
    private static BlockState floor(RandomSource rng) {
        return pick(rng, Blocks.BASALT, 26, Blocks.BLACKSTONE, 24, Blocks.TUFF, 14, Blocks.NETHERRACK, 10,
                Blocks.SMOOTH_BASALT, 8, Blocks.COARSE_DIRT, 8, Blocks.MAGMA_BLOCK, 6, Blocks.GRAVEL, 4);
    }

    /**
     * Nest basin surface, mostly soul soil and soul sand (62 of 100).
     */
    private static BlockState nestFloor(RandomSource rng) {
        return pick(rng, Blocks.SOUL_SOIL, 40, Blocks.SOUL_SAND, 22, Blocks.BASALT, 16,
                Blocks.BONE_BLOCK, 8, Blocks.MAGMA_BLOCK, 8, Blocks.BLACKSTONE, 6);
    }

    /**
     * Used only for the single solid layer directly over the cave hollow, so the visible roof
     * differs from the shell rock.
     */
    private static BlockState ceiling(RandomSource rng) {
        return pick(rng, Blocks.BLACKSTONE, 40, Blocks.BASALT, 20, Blocks.DEEPSLATE, 18,
                Blocks.TUFF, 12, Blocks.MAGMA_BLOCK, 6, Blocks.DRIPSTONE_BLOCK, 4);
    }

    /** Cheap sine noise for a wobbly perimeter. */
    private static double wobble(double x, double z, double scale) {
        // The average of three sines, so the result stays in [-1, 1] and depends only on world x
        // and z, never on the random source. A column wobbles the same way on every call. A larger
        // scale divides only the terms carrying 1/scale, so the outline varies more slowly.
        return (Math.sin(x * 0.31 / scale + z * 0.17) + Math.sin(z * 0.27 / scale - x * 0.11)
                + Math.sin((x + z) * 0.09 / scale)) / 3.0;
    }

    /**
     * First free y above the top non-leaf, motion-blocking block. Slopes use it to blend back into
     * the untouched ground.
     */
    private static int terrain(ServerLevel level, int x, int z) {
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z)).getY();
    }

    private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
        // Writes only strictly between the minimum and maximum build heights, so a y equal to the
        // minimum is skipped too. Out-of-range writes are dropped silently instead of failing.
        if (y <= level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) return;
        level.setBlock(new BlockPos(x, y, z), state, FLAG);
    }

    /**
     * Air writes go through the same height check and update flag.
     */
    private static void air(ServerLevel level, int x, int y, int z) { set(level, x, y, z, Blocks.AIR.defaultBlockState()); }

    /**
     * Returns the unsigned angle in degrees, 0 to 180, between the horizontal offset (dx, dz) and
     * facing. Facing EAST gives f=0, so offset (0, 5) returns 90. For UP or DOWN both steps are 0
     * and atan2(0, 0) is 0, so they behave like EAST.
     */
    private static double angleTo(Direction facing, double dx, double dz) {
        double a = Math.atan2(dz, dx);
        double f = Math.atan2(facing.getStepZ(), facing.getStepX());
        // wrapDegrees folds the difference into -180..180 before abs, so offsets the same distance
        // on either side of facing give the same result.
        return Math.abs(Mth.wrapDegrees(Math.toDegrees(a - f)));
    }

    // ------------------------------------------------------------------- CAVE

    private static BlockPos cave(ServerLevel level, int cx, int floorY, int cz, Direction facing, RandomSource rng) {
        // R is the outer dome radius and H its peak above the floor; rMax and h are the hollow's
        // radius and peak. Their differences, 5 sideways and 6 at the top, are the shell's
        // thickness.
        final int R = 30, H = 21, rMax = R - 5, h = 15;
        // The cave floor is the surface itself: the dome is built upward from it rather than dug
        // down.
        final int fy = floorY;

        // Skylight openings in the upper dome, fixed before the dome is carved.
        double[][] lights = new double[4][3];
        // Drawn before the column loop so every column tests the same four holes. Moving this
        // would also shift every later random draw.
        for (int i = 0; i < lights.length; i++) {
            // Light centres sit 6 to 18 blocks out (rMax-13 is 12), with radius 2 to 3.5.
            double a = rng.nextDouble() * Math.PI * 2, d = 6 + rng.nextDouble() * (rMax - 13);
            lights[i][0] = cx + Math.cos(a) * d;
            lights[i][1] = cz + Math.sin(a) * d;
            lights[i][2] = 2 + rng.nextDouble() * 1.5;
        }

        // Loops 4 past R because the wobbled outer edge reaches R+2.5.
        for (int x = cx - R - 4; x <= cx + R + 4; x++) {
            for (int z = cz - R - 4; z <= cz + R + 4; z++) {
                double dx = x - cx, dz = z - cz;
                // Both radii share w, so they move together: the outer radius ranges 27.5 to 32.5
                // and the inner 23.5 to 26.5.
                double w = wobble(x, z, 2.5);
                double outer = R + w * 2.5;
                double inner = rMax + w * 1.5;
                double dn = Math.sqrt(dx * dx + dz * dz);
                // Columns outside the wobbled dome are left untouched.
                boolean inDome = dn <= outer;
                if (!inDome) continue;

                // Rock shell under everything (deep floor + thick walls).
                for (int y = fy - 5; y <= fy - 2; y++) set(level, x, y, z, rock(rng));

                // This column's angle from facing, used to cut the entrance.
                double angle = angleTo(facing, dx, dz);
                // A half-ellipse roof. At the centre domeTop is fy+21; at dn = 0.6 × outer,
                // sqrt(1-0.36)=0.8 gives fy+17; at the edge it falls to fy.
                int domeTop = fy + (int) Math.round(H * Math.sqrt(Math.max(0, 1 - (dn / outer) * (dn / outer))));
                // The same profile inside the inner radius with height 15. Outside it hollowTop is
                // fy-1, so no layer of the column counts as hollow.
                int hollowTop = dn <= inner ? fy + (int) Math.round(h * Math.sqrt(Math.max(0,
                        1 - (dn / inner) * (dn / inner)))) : fy - 1;
                // The nest basin sits in the centre; the entrance cuts through the wall toward facing.
                boolean nest = dn <= 9.5 + w;

                set(level, x, fy - 1, z, nest ? nestFloor(rng) : floor(rng));

                // Runs at least to fy+1, so the entrance and hollow tests still reach the two
                // lowest layers at the dome's thin edge.
                for (int y = fy; y <= Math.max(domeTop, fy + 1); y++) {
                    boolean hollow = y <= hollowTop;
                    // The entrance is a half-ellipse through the wall, within 12° of facing and
                    // beyond inner-2. It is 9 high straight ahead, 9×sqrt(0.75)≈7.8 at 6°, and
                    // nothing at 12°.
                    boolean entrance = angle <= 12 && dn > inner - 2
                            && y - fy <= 9 * Math.sqrt(Math.max(0, 1 - Math.pow(angle / 12, 2)));
                    // Skylights cut only solid roof above fy+8, so they never open the hollow's
                    // lower walls.
                    boolean skylight = false;
                    // Each lit column is tested against all four lights; the first hit stops the
                    // search.
                    if (!hollow && y > fy + 8) for (double[] l : lights) {
                        double lx = x - l[0], lz = z - l[1];
                        if (lx * lx + lz * lz <= l[2] * l[2]) { skylight = true; break; }
                    }
                    // Air takes priority over stone. A layer above domeTop, reached only through
                    // the fy+1 minimum, is left as it was.
                    if (hollow || entrance || skylight) air(level, x, y, z);
                    else if (y <= domeTop) {
                        // Only the first solid layer over the hollow takes the ceiling palette;
                        // the rest of the shell gets rock.
                        boolean innerSurface = y == hollowTop + 1 && dn <= inner;
                        set(level, x, y, z, innerSurface ? ceiling(rng) : rock(rng));
                    }
                }
                // Clear anything left above the dome (tree canopies, cliffs).
                for (int y = domeTop + 1; y <= fy + H + 12; y++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) air(level, x, y, z);
            }
        }

        // Straight passage from outside the rim into the arena.
        for (int d = R - 2; d <= R + 8; d++) for (int s = -8; s <= 8; s++) {
            // d runs along facing and s across it. For NORTH (0,-1), x = cx+s and z = cz-d, giving
            // a tunnel 17 wide, 11 long and 11 tall from 28 to 38 blocks out.
            int x = cx + facing.getStepX() * d - facing.getStepZ() * s;
            int z = cz + facing.getStepZ() * d + facing.getStepX() * s;
            for (int y = fy; y <= fy + 10; y++) air(level, x, y, z);
            set(level, x, fy - 1, z, floor(rng));
        }

        // Runs after carving, so the ground scans in the dressing find the finished floor near fy;
        // the arena radius is 23 (rMax-2).
        decorateArena(level, cx, fy, cz, rMax - 2, rng, true);

        // Hanging dripstone stalactites.
        for (int i = 0; i < 40; i++) {
            // Random spots within 21 blocks of centre, inside the hollow's nominal radius of 25.
            double a = rng.nextDouble() * Math.PI * 2, d = rng.nextDouble() * (rMax - 4);
            int x = (int) Math.round(cx + Math.cos(a) * d);
            int z = (int) Math.round(cz + Math.sin(a) * d);
            // Estimates the hollow's highest air block from the unwobbled rMax, so the dripstone
            // hangs just under the ceiling layer. The real inner edge ignores this estimate where
            // wobble moves it.
            int top = fy + (int) Math.round(h * Math.sqrt(Math.max(0, 1 - (d / rMax) * (d / rMax))));
            // Each stalactite is 1 to 3 blocks long.
            int len = 1 + rng.nextInt(3);
            for (int k = 0; k < len; k++) {
                // The top block is BASE, the bottom TIP and any between MIDDLE. A length-1
                // stalactite is a lone TIP, because the TIP test comes first.
                DripstoneThickness th = k == len - 1 ? DripstoneThickness.TIP : k == 0 ? DripstoneThickness.BASE : DripstoneThickness.MIDDLE;
                set(level, x, top - k, z, Blocks.POINTED_DRIPSTONE.defaultBlockState()
                        .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
                        .setValue(PointedDripstoneBlock.THICKNESS, th));
            }
        }

        // Up to five pillars around the arena (skip the entrance arc).
        for (int i = 0; i < 5; i++) {
            // Five slots 72° apart, offset by 36° and jittered by up to 0.5 rad.
            double a = (Math.PI * 2 * i / 5) + rng.nextDouble() * 0.5 + (Math.PI * 2 / 10);
            // Slots within 30° of facing are skipped to keep the entrance lane clear, so fewer
            // than five pillars may appear.
            if (angleTo(facing, Math.cos(a), Math.sin(a)) < 30) continue;
            // Pillars stand 19 blocks out (rMax-6).
            int px = (int) Math.round(cx + Math.cos(a) * (rMax - 6));
            int pz = (int) Math.round(cz + Math.sin(a) * (rMax - 6));
            // Each pillar is a 3×3 block of columns, 13 tall from the floor.
            for (int y = fy; y <= fy + 12; y++)
                for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) {
                    // Corner blocks are dropped one by one, per layer, so the rounded corners are
                    // ragged rather than even.
                    if (Math.abs(ox) + Math.abs(oz) == 2 && rng.nextInt(3) == 0) continue; // worn round
                    set(level, px + ox, y, pz + oz, rock(rng));
                }
        }
        // The nest is the centre column at the floor's first free block.
        return new BlockPos(cx, fy, cz);
    }

    // ---------------------------------------------------------------- CRATER

    private static BlockPos crater(ServerLevel level, int cx, int surface, int cz, Direction facing, RandomSource rng) {
        // R is the nominal rim radius and D the bowl depth at the centre.
        final int R = 32, D = 14;
        // fy is the bowl bottom at the centre, used for the dressing and the returned nest.
        final int fy = surface - D;

        // The square reaches 8 past R to take in the wall band just outside the wobbled rim.
        for (int x = cx - R - 8; x <= cx + R + 8; x++) {
            for (int z = cz - R - 8; z <= cz + R + 8; z++) {
                double dx = x - cx, dz = z - cz;
                double w = wobble(x, z, 3.0);
                double rim = R + w * 3.0;
                double dn = Math.sqrt(dx * dx + dz * dz);
                // d is the distance as a fraction of this column's wobbled rim. Below 1 is bowl, 1
                // to 1.16 is wall or ramp, and beyond that is untouched.
                double d = dn / rim;
                double angle = angleTo(facing, dx, dz);
                // The ramp lane lies within 18° of facing but leaves out the inner 22%, so the
                // centre stays a full-depth bowl.
                boolean ramp = angle <= 18 && d >= 0.22;

                if (d < 1.0) { // inside the rim: carve the bowl
                    // Depth curve: 14 at the centre, about 10 at d 0.5 (0.75^1.15 ≈ 0.72), and 0
                    // at the rim.
                    double depth = Math.pow(Math.max(0, 1 - d * d), 1.15) * D;
                    int base = surface;
                    // In the ramp lane, depth is capped by a line from 14 at d 0.22 to 0 at the
                    // rim, and the base blends from surface to local terrain over the outer 35%.
                    // At d 0.5 the curve gives ≈10.0 and the cap 14×0.5/0.78 ≈ 9.0, so the ramp
                    // floor there is a block shallower.
                    if (ramp) { depth = Math.min(depth, D * (1 - d) / 0.78); base = (int) Math.round(Mth.lerp(Math.min(1, (1 - d) / 0.35), terrain(level, x, z), surface)); }
                    // floorLevel is the first free block of the new floor; the block under it
                    // becomes the surface.
                    int floorLevel = base - (int) Math.round(depth);
                    // The nest radius is 9.5 ± 1.
                    boolean nest = dn <= 9.5 + w;

                    for (int y = floorLevel; y <= surface + 24; y++)
                        if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) air(level, x, y, z);
                    set(level, x, floorLevel - 1, z, nest ? nestFloor(rng) : (d > 0.82 ? rock(rng) : floor(rng)));
                    // A four-layer rock shell under the surface block, so the bowl doesn't open
                    // into caves below.
                    for (int y = floorLevel - 5; y <= floorLevel - 2; y++) set(level, x, y, z, rock(rng));
                } else if (d < 1.16 && !ramp) { // rim wall
                    // The wall top is surface+2, plus round((1+w)·2) for 0 to 4, plus 2 on a
                    // one-in-five roll: anywhere from surface+2 to surface+8.
                    int top = surface + 2 + (int) Math.round((1 + w) * 2) + (rng.nextInt(5) == 0 ? 2 : 0);
                    // The wall is solid from 3 below the surface to its top.
                    for (int y = surface - 3; y <= top; y++) set(level, x, y, z, rock(rng));
                    for (int y = top + 1; y <= surface + 20; y++)
                        if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) air(level, x, y, z);
                } else if (d < 1.16) { // the entry ramp: open ground back to the surface
                    int ground = terrain(level, x, z);
                    for (int y = ground; y <= surface + 12; y++) air(level, x, y, z);
                    set(level, x, ground - 1, z, floor(rng));
                }
            }
        }

        // A few broken rim chunks.
        for (int i = 0; i < 14; i++) {
            // 14 tries; any within 22° of facing are skipped, so the ramp mouth stays open.
            double a = rng.nextDouble() * Math.PI * 2;
            if (angleTo(facing, Math.cos(a), Math.sin(a)) < 22) continue;
            // Placed 33 blocks out, on the unwobbled rim.
            int x = (int) Math.round(cx + Math.cos(a) * (R + 1));
            int z = (int) Math.round(cz + Math.sin(a) * (R + 1));
            // Read after the walls are built, so the chunks stand on top of them.
            int base = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z)).getY();
            // 3 to 7 tall; the top block is always blackstone.
            int height = 3 + rng.nextInt(5);
            for (int y = base; y < base + height; y++) set(level, x, y, z, y == base + height - 1 ? Blocks.BLACKSTONE.defaultBlockState() : rock(rng));
        }

        // Passing fy+1 makes the ground scan run from fy+9 down to fy-18; the arena radius here is
        // 22.
        decorateArena(level, cx, fy + 1, cz, R - 10, rng, false);

        // Soul campfires buried under a basalt cap in a loose ring around the bowl.
        for (int i = 0; i < 7; i++) {
            // Seven fires, 10 to 21 blocks from the centre.
            double a = rng.nextDouble() * Math.PI * 2, dd = 10 + rng.nextDouble() * 11;
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            // top is the first free y there. The campfire goes 3 below, an air pocket 2 below, and
            // basalt replaces the ground block, so the fire sits hidden under the floor.
            int top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z)).getY();
            set(level, x, top - 3, z, Blocks.SOUL_CAMPFIRE.defaultBlockState());
            set(level, x, top - 2, z, Blocks.AIR.defaultBlockState());
            set(level, x, top - 1, z, Blocks.BASALT.defaultBlockState());
        }
        // At the centre the depth is exactly 14, so fy is the floor's first free block.
        return new BlockPos(cx, fy, cz);
    }

    // ----------------------------------------------------------------- RIDGE

    private static BlockPos ridge(ServerLevel level, int cx, int surface, int cz, Direction facing, RandomSource rng) {
        // R is the radius of plateau plus slope, and H the plateau's rise above the surface.
        final int R = 34, H = 7;
        // top is the first free y on the plateau.
        final int top = surface + H;

        // Loops 10 past R; columns at d ≥ 1.12 are skipped.
        for (int x = cx - R - 10; x <= cx + R + 10; x++) {
            for (int z = cz - R - 10; z <= cz + R + 10; z++) {
                double dx = x - cx, dz = z - cz;
                double w = wobble(x, z, 3.0);
                double rim = R + w * 3.0;
                double dn = Math.sqrt(dx * dx + dz * dz);
                double d = dn / rim;
                if (d >= 1.12) continue;
                double angle = angleTo(facing, dx, dz);
                // Within 22° of facing the slope gets no extra ledges, which keeps a plain path
                // up.
                boolean ramp = angle <= 22;
                int columnTop;
                // The inner 64% is flat at top, with a one-block lip where d is past 0.5 and w is
                // above 0.5.
                if (d < 0.64) columnTop = top + (d > 0.5 && w > 0.5 ? 1 : 0); // the final plateau
                else {
                    // Terrain is read before this column is cleared, so it reflects the untouched
                    // ground.
                    int ground = terrain(level, x, z);
                    // k is 1 at d 0.64 and 0 at the rim, so the slope drops from the plateau to
                    // the terrain; at d 0.82, k is 0.5 and the top sits midway. Past the rim k is
                    // 0 and columns follow the terrain.
                    double k = Mth.clamp((1 - d) / 0.36, 0, 1);              // slope steps DOWN toward the rim
                    columnTop = (int) Math.round(Mth.lerp(k, ground, top));
                    // Mid-slope ledges for fighting on, except along the ramp lane.
                    if (!ramp && d > 0.84 && d < 1.0 && rng.nextInt(7) == 0) columnTop += 2;
                }
                // The nest radius is 8 ± 1.5.
                boolean nest = dn <= 8.0 + w * 1.5;
                // Clears the column up to surface+40, removing trees and hills over the ridge.
                for (int y = columnTop; y <= surface + 40; y++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) air(level, x, y, z);
                // Fills from 8 below the lower of surface and column top up to 2 below the top.
                // The surface block at top-1 is set next.
                for (int y = Math.min(surface, columnTop) - 8; y < columnTop - 1; y++) set(level, x, y, z, ridgeRock(rng));
                set(level, x, columnTop - 1, z, nest ? ridgeNest(rng) : (d > 0.9 ? ridgeRock(rng) : ridgeFloor(rng)));
            }
        }

        // Rock spires on the upper slopes (cosmetic + climbing obstacles away from the ramp).
        int spires = 0;
        // Places at most 9 spires in at most 40 tries; skipped tries don't count toward the 9.
        for (int i = 0; i < 40 && spires < 9; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            // Skips tries within 20° of facing, keeping the ramp lane free.
            if (angleTo(facing, Math.cos(a), Math.sin(a)) < 20) continue;
            // Spires stand 17 to 26 blocks out.
            double dd = 17 + rng.nextDouble() * 9;
            int sx = (int) Math.round(cx + Math.cos(a) * dd), sz = (int) Math.round(cz + Math.sin(a) * dd);
            // Scans around plateau height, so the base sits on whatever the slope reaches there.
            int by = groundAt(level, sx, top, sz);
            // Each spire is 6 to 11 tall.
            int height = 6 + rng.nextInt(6);
            // A 3×3 tuff pad replaces the ground under the spire.
            for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) set(level, sx + ox, by - 1, sz + oz, Blocks.TUFF.defaultBlockState());
            for (int y = by; y < by + height; y++) {
                // The lowest two blocks are polished basalt. Above them is a mix whose weights sum
                // to 96, so oxidized copper comes up 22/96 ≈ 23% of the time.
                BlockState s = y < by + 2 ? Blocks.POLISHED_BASALT.defaultBlockState()
                        : pick(rng, Blocks.BASALT, 30, Blocks.DEEPSLATE, 20, Blocks.OXIDIZED_COPPER, 22,
                                Blocks.WEATHERED_COPPER, 14, Blocks.POLISHED_BASALT, 10);
                set(level, sx, y, sz, s);
                // On the second layer, half the time, an extra basalt block juts one east or west.
                if (y == by + 1 && rng.nextBoolean()) set(level, sx + (rng.nextBoolean() ? 1 : -1), y, sz, Blocks.BASALT.defaultBlockState());
            }
            set(level, sx, by + height, sz, Blocks.LIGHTNING_ROD.defaultBlockState());
            spires++;
        }

        // Bone rows ringing the high plateau.
        for (int i = 0; i < 40; i++) {
            // 40 slots 9° apart on a circle of radius 8.5, just outside the nest; one in four is
            // skipped.
            double a = (Math.PI * 2 * i / 40);
            if (rng.nextInt(4) == 0) continue;
            int x = (int) Math.round(cx + Math.cos(a) * 8.5), z = (int) Math.round(cz + Math.sin(a) * 8.5);
            // The ground scan starts near plateau height, so the row follows the plateau.
            int y = groundAt(level, x, top, z);
            set(level, x, y, z, rng.nextInt(3) == 0 ? Blocks.ROOTED_DIRT.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
        }

        // Windswept detail: exposed copper seams, scattered puddles, boulders, dead scrub.
        for (int i = 0; i < 12; i++) {
            // Twelve copper seams 9 to 27 blocks out, each replacing the ground block.
            double a = rng.nextDouble() * Math.PI * 2, dd = 9 + rng.nextDouble() * 18;
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, top, z);
            set(level, x, y - 1, z, rng.nextBoolean() ? Blocks.RAW_COPPER_BLOCK.defaultBlockState() : Blocks.OXIDIZED_COPPER.defaultBlockState());
            // One in three seams also gets a copper block standing on top.
            if (rng.nextInt(3) == 0) set(level, x, y, z, Blocks.OXIDIZED_COPPER.defaultBlockState());
        }
        // Six puddles 10 to 26 blocks out.
        for (int i = 0; i < 6; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = 10 + rng.nextDouble() * 16;
            int px = (int) Math.round(cx + Math.cos(a) * dd), pz = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, px, top, pz);
            // 3×3 of water replacing the ground, with stone under it. Each corner is dropped on a
            // coin flip.
            for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) {
                if (Math.abs(ox) + Math.abs(oz) == 2 && rng.nextBoolean()) continue;
                set(level, px + ox, y - 1, pz + oz, Blocks.WATER.defaultBlockState());
                set(level, px + ox, y - 2, pz + oz, Blocks.STONE.defaultBlockState());
            }
        }
        // Six boulders 12 to 24 blocks out, of size 2 or 3.
        for (int i = 0; i < 6; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = 12 + rng.nextDouble() * 12;
            int bx = (int) Math.round(cx + Math.cos(a) * dd), bz = (int) Math.round(cz + Math.sin(a) * dd);
            int by = groundAt(level, bx, top, bz);
            int size = 2 + rng.nextInt(2);
            // A half-ellipsoid: oy is never negative, the 1.6 factor on height flattens it, and an
            // added 0 or 1 roughens the edge. For size 2 at oy 1, a block is kept when ox²+oz² ≤
            // 2.4 or 3.4.
            for (int ox = -size; ox <= size; ox++) for (int oy = 0; oy <= size; oy++) for (int oz = -size; oz <= size; oz++)
                if (ox * ox + oy * oy * 1.6 + oz * oz <= size * size + rng.nextInt(2))
                    set(level, bx + ox, by + oy, bz + oz, ridgeRock(rng));
        }
        // 24 dead bushes on coarse dirt within 28 blocks of the centre.
        for (int i = 0; i < 24; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = rng.nextDouble() * (R - 6);
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, top, z);
            set(level, x, y - 1, z, Blocks.COARSE_DIRT.defaultBlockState());
            set(level, x, y, z, Blocks.DEAD_BUSH.defaultBlockState());
        }
        // The nest is the plateau centre at its first free block.
        return new BlockPos(cx, top, cz);
    }

    /**
     * The ridge's backfill and boulder stone; it also surfaces the slope beyond d 0.9.
     */
    private static BlockState ridgeRock(RandomSource rng) {
        return pick(rng, Blocks.STONE, 30, Blocks.ANDESITE, 20, Blocks.DEEPSLATE, 18, Blocks.TUFF, 14,
                Blocks.COBBLED_DEEPSLATE, 10, Blocks.POLISHED_BASALT, 8);
    }

    /**
     * The ridge's general surface between the nest and d 0.9.
     */
    private static BlockState ridgeFloor(RandomSource rng) {
        return pick(rng, Blocks.STONE, 26, Blocks.ANDESITE, 18, Blocks.COARSE_DIRT, 16, Blocks.GRAVEL, 12,
                Blocks.TUFF, 12, Blocks.COBBLED_DEEPSLATE, 8, Blocks.MOSS_BLOCK, 4, Blocks.PACKED_MUD, 4);
    }

    /**
     * Surface of the ridge nest disc.
     */
    private static BlockState ridgeNest(RandomSource rng) {
        return pick(rng, Blocks.PACKED_MUD, 30, Blocks.COARSE_DIRT, 25, Blocks.ROOTED_DIRT, 15,
                Blocks.BONE_BLOCK, 12, Blocks.MUD, 10, Blocks.GRAVEL, 8);
    }

    // --------------------------------------------------------------- OSSUARY

    private static BlockPos ossuary(ServerLevel level, int cx, int surface, int cz, Direction facing, RandomSource rng) {
        // R is the rim radius and D how far the floor sinks below the surface.
        final int R = 32, D = 5;
        // The level floor's first free y.
        final int floor = surface - D;

        // The loop reaches 8 past R, covering the bank past the rim.
        for (int x = cx - R - 8; x <= cx + R + 8; x++) {
            for (int z = cz - R - 8; z <= cz + R + 8; z++) {
                double dx = x - cx, dz = z - cz;
                double w = wobble(x, z, 3.0);
                // The rim wobbles by up to ±2.5 blocks.
                double rim = R + w * 2.5;
                double dn = Math.sqrt(dx * dx + dz * dz);
                double d = dn / rim;
                // Columns at d ≥ 1.15 are left untouched.
                if (d >= 1.15) continue;
                int columnTop;
                // Stays null except on one in three columns at d ≥ 1, where it overrides the
                // surface block.
                BlockState rimScatter = null;
                // The inner 66% is flat at floor.
                if (d < 0.66) columnTop = floor; // level floor
                else {
                    // Low bank sloping out to the real ground at the rim, never a wall.
                    int ground = terrain(level, x, z);
                    // k is 1 at d 0.66 and 0 at the rim, so the bank climbs from floor to the
                    // terrain; at d 0.83 the top is midway.
                    double k = Mth.clamp((1 - d) / 0.34, 0, 1);
                    columnTop = (int) Math.round(Mth.lerp(k, ground, floor));
                    // The one-in-three roll is drawn only for columns at d ≥ 1; pick draws again
                    // only when it succeeds.
                    if (d >= 1.0 && rng.nextInt(3) == 0) rimScatter =
                            pick(rng, Blocks.CALCITE, 40, Blocks.DIORITE, 30, Blocks.BONE_BLOCK, 10, Blocks.GRAVEL, 20);
                }
                // The nest radius is 8 ± 1.5.
                boolean nest = dn <= 8.0 + w * 1.5;
                // Clears everything above the new top up to surface+40.
                for (int y = columnTop; y <= surface + 40; y++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) air(level, x, y, z);
                // Backfills from 10 below the lower of surface and column top, up to just under
                // the surface block.
                for (int y = Math.min(surface, columnTop) - 10; y < columnTop - 1; y++) set(level, x, y, z, ossuaryRock(rng));
                set(level, x, columnTop - 1, z, rimScatter != null ? rimScatter : nest ? ossuaryNest(rng) : (d > 0.9 ? ossuaryRock(rng) : ossuaryFloor(rng)));
            }
        }

        // Bone rib arches around the floor.
        int ribs = 0;
        // At most 10 arches from at most 60 tries.
        for (int i = 0; i < 60 && ribs < 10; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            // Skips tries within 22° of facing to keep the entry open.
            if (angleTo(facing, Math.cos(a), Math.sin(a)) < 22) continue;
            // Arches stand 19 to 27 blocks out.
            double dd = 19 + rng.nextDouble() * 8;
            int px = (int) Math.round(cx + Math.cos(a) * dd), pz = (int) Math.round(cz + Math.sin(a) * dd);
            // When the spot lies more along x than along z from the centre, the arch spans along z
            // (SOUTH), otherwise along x (EAST). So a spot due east gets a north-south arch,
            // standing across the radius.
            Direction across = Math.abs(Math.cos(a)) > Math.abs(Math.sin(a)) ? Direction.SOUTH : Direction.EAST;
            // Span 4 to 6, height 7 to 11.
            int span = 4 + rng.nextInt(3), height = 7 + rng.nextInt(5);
            int by = groundAt(level, px, floor, pz);
            // a0 and a1 are the feet of the two legs, span blocks apart along across.
            BlockPos a0 = new BlockPos(px, by, pz), a1 = a0.relative(across, span);
            for (int y = 0; y < height; y++) {
                // Legs lean one block inward every max(3, height/2) layers. Height 9 gives a
                // divisor of 4, so layers 0–3 lean 0, 4–7 lean 1, and 8 leans 2.
                int lean = y * 1 / Math.max(3, height / 2);
                // The lean is capped at span/2-1 (1 for span 4 or 5, 2 for span 6), so the legs
                // never cross. p0 moves toward a1, and p1 toward a0.
                BlockPos p0 = a0.above(y).relative(across, Math.min(lean, span / 2 - 1));
                BlockPos p1 = a1.above(y).relative(across.getOpposite(), Math.min(lean, span / 2 - 1));
                set(level, p0.getX(), p0.getY(), p0.getZ(), Blocks.BONE_BLOCK.defaultBlockState());
                set(level, p1.getX(), p1.getY(), p1.getZ(), Blocks.BONE_BLOCK.defaultBlockState());
            }
            // Crossbeam deck with chains and the occasional skull.
            int lean = (height - 1) / Math.max(3, height / 2);
            // The top of leg 0, using the same capped lean as the loop's last layer.
            int x0 = a0.relative(across, Math.min(lean, span / 2 - 1)).getX(), z0 = a0.relative(across, Math.min(lean, span / 2 - 1)).getZ();
            // The top of leg 1, mirrored.
            int x1 = a1.relative(across.getOpposite(), Math.min(lean, span / 2 - 1)).getX(), z1 = a1.relative(across.getOpposite(), Math.min(lean, span / 2 - 1)).getZ();
            // The beam sits one block above the last leg layer.
            int beamY = by + height;
            // k from 0 to span steps between the two leg tops. Integer division keeps each step on
            // a whole block, and both ends land over the legs.
            for (int k = 0; k <= span; k++) {
                int bx = x0 + (x1 - x0) * k / span, bz = z0 + (z1 - z0) * k / span;
                set(level, bx, beamY, bz, Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, across.getAxis()));
                // Only inner beam cells can hang a chain, each with a 2-in-3 chance.
                if (k > 0 && k < span && rng.nextInt(3) != 0) {
                    // The chain is 2 to height-2 blocks long; for height 7, nextInt(4) gives 2 to
                    // 5.
                    int len = 2 + rng.nextInt(Math.max(1, height - 3));
                    // Hangs down from just under the beam and stops before reaching the ground
                    // level by.
                    for (int y = beamY - 1; y > beamY - 1 - len && y > by; y--)
                        set(level, bx, y, bz, Blocks.CHAIN.defaultBlockState());
                    // One in three chains gets a skull one block below the chain's computed end.
                    if (rng.nextInt(3) == 0) set(level, bx, beamY - 1 - len, bz, Blocks.SKELETON_SKULL.defaultBlockState());
                }
            }
            // Only completed arches count toward the 10.
            ribs++;
        }

        // A bone ring around the centre.
        for (int i = 0; i < 44; i++) {
            // 44 slots at radius 9 around the nest; one in four is skipped.
            double a = (Math.PI * 2 * i / 44);
            if (rng.nextInt(4) == 0) continue;
            int x = (int) Math.round(cx + Math.cos(a) * 9), z = (int) Math.round(cz + Math.sin(a) * 9);
            int y = groundAt(level, x, floor, z);
            set(level, x, y, z, rng.nextInt(3) == 0 ? Blocks.RED_SAND.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
            // One in four slots stacks a second bone block.
            if (rng.nextInt(4) == 0) set(level, x, y + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
        }
        // Chains lying along the ground.
        for (int i = 0; i < 14; i++) {
            // 14 chains 10 to 26 blocks out, 3 to 7 long, each laid in a random horizontal
            // direction.
            double a = rng.nextDouble() * Math.PI * 2, dd = 10 + rng.nextDouble() * 16;
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, floor, z);
            Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(rng);
            int len = 3 + rng.nextInt(5);
            // Each link is grounded on its own, so a chain drapes over uneven floor; its axis
            // follows dir so it lies flat.
            for (int k = 0; k < len; k++) {
                BlockPos p = new BlockPos(x, y, z).relative(dir, k);
                int gy = groundAt(level, p.getX(), floor, p.getZ());
                set(level, p.getX(), gy, p.getZ(), Blocks.CHAIN.defaultBlockState().setValue(RotatedPillarBlock.AXIS, dir.getAxis()));
            }
        }
        // Ten skulls 6 to 26 blocks out; one in three is a wither skeleton skull.
        for (int i = 0; i < 10; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = 6 + rng.nextDouble() * (R - 12);
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, floor, z);
            set(level, x, y, z, rng.nextInt(3) == 0 ? Blocks.WITHER_SKELETON_SKULL.defaultBlockState() : Blocks.SKELETON_SKULL.defaultBlockState());
        }
        // Bleached boulders.
        for (int i = 0; i < 6; i++) {
            // Six pale boulders 12 to 24 out, shaped by the same flattened half-ellipsoid as the
            // ridge boulders.
            double a = rng.nextDouble() * Math.PI * 2, dd = 12 + rng.nextDouble() * 12;
            int bx = (int) Math.round(cx + Math.cos(a) * dd), bz = (int) Math.round(cz + Math.sin(a) * dd);
            int by = groundAt(level, bx, floor, bz);
            int size = 2 + rng.nextInt(2);
            for (int ox = -size; ox <= size; ox++) for (int oy = 0; oy <= size; oy++) for (int oz = -size; oz <= size; oz++)
                if (ox * ox + oy * oy * 1.6 + oz * oz <= size * size + rng.nextInt(2))
                    set(level, bx + ox, by + oy, bz + oz, ossuaryRock(rng));
        }
        // 26 dead bushes on sand within 27 blocks of the centre.
        for (int i = 0; i < 26; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = rng.nextDouble() * (R - 5);
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, floor, z);
            set(level, x, y - 1, z, Blocks.SAND.defaultBlockState());
            set(level, x, y, z, Blocks.DEAD_BUSH.defaultBlockState());
        }
        // The nest is the centre at the floor's first free block.
        return new BlockPos(cx, floor, cz);
    }

    /**
     * The ossuary's backfill and boulder stone; it also surfaces the bank beyond d 0.9.
     */
    private static BlockState ossuaryRock(RandomSource rng) {
        return pick(rng, Blocks.CALCITE, 34, Blocks.DIORITE, 26, Blocks.STONE, 14, Blocks.BONE_BLOCK, 10,
                Blocks.POLISHED_DIORITE, 8, Blocks.TUFF, 8);
    }

    /**
     * General floor surface outside the nest.
     */
    private static BlockState ossuaryFloor(RandomSource rng) {
        return pick(rng, Blocks.CALCITE, 24, Blocks.SAND, 22, Blocks.DIORITE, 16, Blocks.GRAVEL, 14,
                Blocks.BONE_BLOCK, 10, Blocks.SMOOTH_SANDSTONE, 6, Blocks.WHITE_CONCRETE_POWDER, 4, Blocks.COARSE_DIRT, 4);
    }

    /**
     * The nest disc surface, reddened by red sand and terracotta.
     */
    private static BlockState ossuaryNest(RandomSource rng) {
        return pick(rng, Blocks.BONE_BLOCK, 30, Blocks.RED_SAND, 24, Blocks.SAND, 16,
                Blocks.RED_TERRACOTTA, 12, Blocks.CALCITE, 10, Blocks.COARSE_DIRT, 8);
    }

    // --------------------------------------------------------------- CITADEL

    private static BlockPos citadel(ServerLevel level, int cx, int surface, int cz, Direction facing, RandomSource rng) {
        // R is the large rim radius; D sinks the arena only 3 below the surface.
        final int R = 68, D = 3;
        final int floor = surface - D;

        // Tiered terraces around a sunken arena with a mound at the centre.
        for (int x = cx - R - 14; x <= cx + R + 14; x++) {
            // The loop reaches 14 past R, covering the outer bank up to d 1.2.
            for (int z = cz - R - 14; z <= cz + R + 14; z++) {
                double dx = x - cx, dz = z - cz;
                // Noise scale 5 gives slower variation to suit the larger rim.
                double w = wobble(x, z, 5.0);
                double rim = R + w * 3.0;
                double dn = Math.sqrt(dx * dx + dz * dz);
                double d = dn / rim;
                // Columns at d ≥ 1.2 are left untouched.
                if (d >= 1.2) continue;
                double angle = angleTo(facing, dx, dz);
                // Within 16° of facing the terraces are flattened, and the bank slopes to floor
                // rather than floor+6.
                boolean ramp = angle <= 16;
                int columnTop;
                // 0.74 is also the line that picks the floor palette over the terrace palette.
                if (d < 0.74) columnTop = floor;                                 // the arena floor
                else if (d < 1.0) {                                              // three steps up to the rim terraces
                    // The bands below d 0.83, 0.92 and 1.0 raise the top by 2, 4 and 6. In the
                    // ramp lane step 0 keeps floor height.
                    int step = ramp ? 0 : d < 0.83 ? 1 : d < 0.92 ? 2 : 3;
                    columnTop = floor + step * 2;
                } else {                                                         // rim bank out to the real ground
                    int ground = terrain(level, x, z);
                    // k is 1 at the rim and 0 at d 1.2, so the bank falls from floor+6 (floor in
                    // the ramp lane) to the terrain; d 1.1 lands midway.
                    double k = Mth.clamp((1.2 - d) / 0.2, 0, 1);
                    columnTop = (int) Math.round(Mth.lerp(k, ground, ramp ? floor : floor + 6));
                }
                // The mound radius is 11 ± 2. Inside it the mound overrides the column top for
                // clearing, filling and surfacing.
                boolean mound = dn <= 11 + w * 2;
                // Two blocks high within 4 of the centre and one elsewhere on the mound; outside
                // it the column top stands.
                int moundTop = mound ? floor + (dn < 4 ? 2 : 1) : columnTop;    // the raised mound at the centre
                // Clears up to surface+60, enough for the wider area's trees and hills.
                for (int y = moundTop; y <= surface + 60; y++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) air(level, x, y, z);
                // Backfills from 12 below the lower of surface and column top.
                for (int y = Math.min(surface, columnTop) - 12; y < moundTop - 1; y++)
                    set(level, x, y, z, citadelRock(rng));
                BlockState top = mound ? citadelMound(rng)
                        : d < 0.74 ? citadelFloor(rng) : citadelTerrace(rng);
                set(level, x, moundTop - 1, z, top);
                // One in nine terrace columns off the ramp gets a wall block standing on the
                // terrace, in its first free block.
                if (!ramp && d >= 0.74 && d < 1.0 && rng.nextInt(9) == 0)       // scattered terrace walls
                    set(level, x, columnTop, z, Blocks.DEEPSLATE_TILE_WALL.defaultBlockState());
            }
        }

        // Deepslate pillars studded with amethyst on the arena floor.
        int pillars = 0;
        // At most 14 pillars from at most 80 tries.
        for (int i = 0; i < 80 && pillars < 14; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            // Pillars stand 18 to 48 blocks out.
            double dd = 18 + rng.nextDouble() * 30;
            // Only spots within 14° of facing and farther than 34 (R-34) are skipped. That keeps
            // the outer ramp lane clear, but pillars can still stand closer in on that bearing.
            if (angleTo(facing, Math.cos(a), Math.sin(a)) < 14 && dd > R - 34) continue;
            int px = (int) Math.round(cx + Math.cos(a) * dd), pz = (int) Math.round(cz + Math.sin(a) * dd);
            // 5 to 13 tall, based on the scanned floor.
            int height = 5 + rng.nextInt(9), by = groundAt(level, px, floor, pz);
            // One pillar in three is the larger size.
            int size = rng.nextInt(3) == 0 ? 2 : 1;
            for (int y = 0; y < height; y++) {
                // Each of the top two layers is weathered with a 1-in-3 chance, and in a weathered
                // layer each block is dropped on a coin flip.
                boolean broken = y > height - 3 && rng.nextInt(3) == 0;         // weathered tops
                // Size 1 covers offsets 0..1 (2×2); size 2 covers -1..1 (3×3).
                for (int ox = -size + 1; ox <= size - 1 + (size == 1 ? 1 : 0); ox++)
                    for (int oz = -size + 1; oz <= size - 1 + (size == 1 ? 1 : 0); oz++) {
                        if (broken && rng.nextBoolean()) continue;
                        // The bottom and top layers are polished deepslate; in the middle one
                        // block in five is amethyst, the rest bricks.
                        BlockState s = y == 0 || y == height - 1
                                ? Blocks.POLISHED_DEEPSLATE.defaultBlockState()
                                : rng.nextInt(5) == 0 ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                                : Blocks.DEEPSLATE_BRICKS.defaultBlockState();
                        set(level, px + ox, by + y, pz + oz, s);
                    }
            }
            // Four tries per pillar to attach a crystal.
            for (int k = 0; k < 4; k++) {
                Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(rng);
                // Crystals go between by+1 and by+height-1.
                int y = by + 1 + rng.nextInt(Math.max(1, height - 1));
                // Offset 1 for size 1 and 2 for size 2. The crystal goes in only if the target is
                // air, so spots taken by pillar blocks are left alone; it faces away from the
                // pillar.
                BlockPos p = new BlockPos(px, y, pz).relative(dir, size == 1 ? 1 : 2);
                if (level.getBlockState(p).isAir())
                    set(level, p.getX(), p.getY(), p.getZ(), Blocks.AMETHYST_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, dir));
            }
            // Every pillar reaching here counts, since no check after the spot test rejects it.
            pillars++;
        }
        // Crystal fields and geode bits.
        for (int i = 0; i < 60; i++) {
            // 60 spots within 52 blocks of the centre.
            double a = rng.nextDouble() * Math.PI * 2, dd = rng.nextDouble() * (R - 16);
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, floor, z);
            // Within 12 of the centre always a plain cluster. Elsewhere a cluster one time in
            // three; otherwise half the rest become budding amethyst with a large bud on top, and
            // the others calcite with a half chance of a cluster above.
            if (dd < 12 || rng.nextInt(3) == 0) set(level, x, y, z, Blocks.AMETHYST_CLUSTER.defaultBlockState());
            else if (rng.nextBoolean()) {
                set(level, x, y - 1, z, Blocks.BUDDING_AMETHYST.defaultBlockState());
                set(level, x, y, z, Blocks.LARGE_AMETHYST_BUD.defaultBlockState());
            } else {
                set(level, x, y, z, Blocks.CALCITE.defaultBlockState());
                if (rng.nextBoolean()) set(level, x, y + 1, z, Blocks.AMETHYST_CLUSTER.defaultBlockState());
            }
        }
        // 26 rubble boulders 14 to 54 blocks out, of size 1 to 3, flattened by the 1.8 height
        // factor.
        for (int i = 0; i < 26; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = 14 + rng.nextDouble() * 40;
            int bx = (int) Math.round(cx + Math.cos(a) * dd), bz = (int) Math.round(cz + Math.sin(a) * dd);
            int by = groundAt(level, bx, floor, bz);
            int size = 1 + rng.nextInt(3);
            for (int ox = -size; ox <= size; ox++) for (int oy = 0; oy <= size; oy++) for (int oz = -size; oz <= size; oz++)
                if (ox * ox + oy * oy * 1.8 + oz * oz <= size * size + rng.nextInt(2))
                    set(level, bx + ox, by + oy, bz + oz, citadelRock(rng));
        }
        // Ring of sea lanterns on walls near the rim.
        for (int i = 0; i < 36; i++) {
            // 36 lanterns, 10° apart.
            double a = (Math.PI * 2 * i / 36);
            // Radius 61.2 (R-6.8) is about 0.9 of the unwobbled rim, among the terrace bands.
            int x = (int) Math.round(cx + Math.cos(a) * (R - 6.8)), z = (int) Math.round(cz + Math.sin(a) * (R - 6.8));
            // The scan starts at floor+8, high enough to reach the top terrace at floor+6.
            int y = groundAt(level, x, floor, z);
            set(level, x, y, z, Blocks.POLISHED_DEEPSLATE_WALL.defaultBlockState());
            set(level, x, y + 1, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
        // floor+2 is the free block on top of the central mound.
        return new BlockPos(cx, floor + 2, cz);
    }

    /**
     * The citadel's backfill and boulder stone.
     */
    private static BlockState citadelRock(RandomSource rng) {
        return pick(rng, Blocks.DEEPSLATE, 34, Blocks.TUFF, 20, Blocks.STONE, 16, Blocks.COBBLED_DEEPSLATE, 12, Blocks.ANDESITE, 10, Blocks.CALCITE, 8);
    }

    /**
     * The sunken arena floor outside the mound.
     */
    private static BlockState citadelFloor(RandomSource rng) {
        return pick(rng, Blocks.DEEPSLATE_TILES, 22, Blocks.CRACKED_DEEPSLATE_TILES, 18, Blocks.COBBLED_DEEPSLATE, 16,
                Blocks.TUFF, 14, Blocks.POLISHED_DEEPSLATE, 10, Blocks.GRAVEL, 8, Blocks.CALCITE, 6, Blocks.MOSS_BLOCK, 6);
    }

    /**
     * Surface of the stepped terraces and the outer bank.
     */
    private static BlockState citadelTerrace(RandomSource rng) {
        return pick(rng, Blocks.POLISHED_DEEPSLATE, 30, Blocks.DEEPSLATE_BRICKS, 26, Blocks.CRACKED_DEEPSLATE_BRICKS, 18, Blocks.DEEPSLATE_TILES, 14, Blocks.TUFF, 12);
    }

    /**
     * The mound's surface, about a third amethyst or budding amethyst.
     */
    private static BlockState citadelMound(RandomSource rng) {
        return pick(rng, Blocks.CALCITE, 34, Blocks.AMETHYST_BLOCK, 22, Blocks.SMOOTH_BASALT, 16, Blocks.TUFF, 14, Blocks.BUDDING_AMETHYST, 8, Blocks.DEEPSLATE, 6);
    }

    // ----------------------------------------------------------------- CRYPT

    private static BlockPos crypt(ServerLevel level, int cx, int surface, int cz, Direction facing, RandomSource rng) {
        // R is the rim radius and D how far the floor sinks below the surface.
        final int R = 34, D = 5;
        final int floor = surface - D;

        // A sunken floor with a bank sloping out to the real ground at the rim.
        for (int x = cx - R - 8; x <= cx + R + 8; x++) {
            // The loop reaches 8 past R, covering the bank up to d 1.15.
            for (int z = cz - R - 8; z <= cz + R + 8; z++) {
                double dx = x - cx, dz = z - cz;
                double w = wobble(x, z, 3.0);
                double rim = R + w * 2.5;
                double dn = Math.sqrt(dx * dx + dz * dz);
                double d = dn / rim;
                // Columns at d ≥ 1.15 are left untouched.
                if (d >= 1.15) continue;
                int columnTop;
                BlockState rimScatter = null;
                // The inner 70% is flat at floor.
                if (d < 0.7) columnTop = floor;
                else {
                    int ground = terrain(level, x, z);
                    // The bank climbs over the outer 30%; at d 0.85, k is 0.5 and the top sits
                    // midway between floor and terrain.
                    double k = Mth.clamp((1 - d) / 0.3, 0, 1);
                    columnTop = (int) Math.round(Mth.lerp(k, ground, floor));
                    // One in three columns at d ≥ 1 gets a scattered dark stone surface instead.
                    if (d >= 1.0 && rng.nextInt(3) == 0) rimScatter =
                            pick(rng, Blocks.DEEPSLATE, 40, Blocks.TUFF, 30, Blocks.BASALT, 20, Blocks.GRAVEL, 10);
                }
                // The nest radius is 8.5 ± 1.5.
                boolean nest = dn <= 8.5 + w * 1.5;
                // Clears up to surface+40.
                for (int y = columnTop; y <= surface + 40; y++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) air(level, x, y, z);
                // Backfills from 10 below the lower of surface and column top.
                for (int y = Math.min(surface, columnTop) - 10; y < columnTop - 1; y++)
                    set(level, x, y, z, cryptRock(rng));
                set(level, x, columnTop - 1, z, rimScatter != null ? rimScatter : nest ? cryptNest(rng)
                        : d > 0.92 ? cryptRock(rng) : cryptFloor(rng));
            }
        }

        // Towering tomb pillars — basalt shafts, some broken, some carved, some capped with lights.
        int pillars = 0;
        // At most 14 pillars from at most 80 tries.
        for (int i = 0; i < 80 && pillars < 14; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            // Skips tries within 20° of facing to keep the entry lane open.
            if (angleTo(facing, Math.cos(a), Math.sin(a)) < 20) continue;
            // Pillars stand 13 to 27 blocks out.
            double dd = 13 + rng.nextDouble() * 14;
            int px = (int) Math.round(cx + Math.cos(a) * dd), pz = (int) Math.round(cz + Math.sin(a) * dd);
            // A spacing check: scans 9×9 at floor+2 for basalt, the main pillar block, and rejects
            // the spot on any hit. Rubble collars also hold basalt and count too.
            boolean tooClose = false;
            // The break leaves only the inner loop; the !tooClose test ends the outer one.
            for (int ox = -4; ox <= 4 && !tooClose; ox++) for (int oz = -4; oz <= 4; oz++)
                if (level.getBlockState(new BlockPos(px + ox, floor + 2, pz + oz)).is(Blocks.BASALT)) { tooClose = true; break; }
            if (tooClose) continue;
            int by = groundAt(level, px, floor, pz);
            // One pillar in four is a stump 3 to 5 tall; the rest are 8 to 13.
            int height = rng.nextInt(4) == 0 ? 3 + rng.nextInt(3) : 8 + rng.nextInt(6);
            int size = rng.nextBoolean() ? 1 : 2;
            // The footprint runs from -1 to size: 3×3 for size 1 and 4×4 for size 2, so px,pz is
            // off-centre for the larger size.
            for (int ox = -1; ox <= size; ox++) for (int oz = -1; oz <= size; oz++) {
                // True only for the four corner columns.
                boolean corner = (ox == -1 || ox == size) && (oz == -1 || oz == size);
                // Corner columns lose 0 to 2 blocks off the top.
                int top = height - (corner ? rng.nextInt(3) : 0);               // chamfered, worn tops
                for (int y = 0; y < top; y++) {
                    // Non-corner columns above the second layer get a froglight in place of stone
                    // one time in nine.
                    boolean seam = !corner && y > 1 && rng.nextInt(9) == 0;
                    set(level, px + ox, by + y, pz + oz, seam ? Blocks.OCHRE_FROGLIGHT.defaultBlockState()
                            : cryptPillar(rng, y == top - 1));
                }
            }
            // Only pillars 8 or taller, two times in three, get a lantern or skull above px,pz.
            // That column is never a corner, so its top is by+height-1 and the cap sits right on
            // it.
            if (height > 7 && rng.nextInt(3) != 0)                              // soul lantern / skull capital
                set(level, px, by + height, pz, rng.nextBoolean() ? Blocks.SOUL_LANTERN.defaultBlockState()
                        : Blocks.SKELETON_SKULL.defaultBlockState());
            // Rubble collar where it meets the floor.
            for (int k = 0; k < 6; k++) {
                // Six rubble blocks within ±3 of px,pz.
                int rx = px + rng.nextInt(7) - 3, rz = pz + rng.nextInt(7) - 3;
                int ry = groundAt(level, rx, floor, rz);
                // Placed only where the found spot is air, leaving existing blocks alone.
                if (level.getBlockState(new BlockPos(rx, ry, rz)).isAir())
                    set(level, rx, ry, rz, pick(rng, Blocks.BASALT, 30, Blocks.COBBLED_DEEPSLATE, 30, Blocks.BONE_BLOCK, 14, Blocks.TUFF, 26));
            }
            // Counts only placed pillars, not rejected tries.
            pillars++;
        }

        // Bone ring around the nest, then chains and carpet strewn over the floor.
        for (int i = 0; i < 44; i++) {
            // 44 slots at radius 9.5; one in four is skipped.
            double a = (Math.PI * 2 * i / 44);
            if (rng.nextInt(4) == 0) continue;
            // Every seventh slot that survives the skip is a froglight; the soul soil roll is made
            // only for the rest.
            int x = (int) Math.round(cx + Math.cos(a) * 9.5), z = (int) Math.round(cz + Math.sin(a) * 9.5);
            int y = groundAt(level, x, floor, z);
            set(level, x, y, z, i % 7 == 0 ? Blocks.OCHRE_FROGLIGHT.defaultBlockState()
                    : rng.nextInt(3) == 0 ? Blocks.SOUL_SOIL.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState());
            // One in four slots stacks a second bone block.
            if (rng.nextInt(4) == 0) set(level, x, y + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
        }
        // 16 strips 10 to 28 blocks out, 2 to 5 long.
        for (int i = 0; i < 16; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = 10 + rng.nextDouble() * 18;
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, floor, z);
            Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(rng);
            int len = 2 + rng.nextInt(4);
            for (int k = 0; k < len; k++) {
                BlockPos p = new BlockPos(x, y, z).relative(dir, k);
                // Each piece is grounded on its own so strips follow the floor.
                int gy = groundAt(level, p.getX(), floor, p.getZ());
                // Only into air. One piece in three is a chain lying along dir; the rest are white
                // carpet.
                if (level.getBlockState(new BlockPos(p.getX(), gy, p.getZ())).isAir())
                    set(level, p.getX(), gy, p.getZ(), rng.nextInt(3) == 0
                            ? Blocks.CHAIN.defaultBlockState().setValue(RotatedPillarBlock.AXIS, dir.getAxis())
                            : Blocks.WHITE_CARPET.defaultBlockState());
            }
        }
        // Twelve skulls 6 to 28 blocks out, only into air; one in three is a wither skeleton
        // skull.
        for (int i = 0; i < 12; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = 6 + rng.nextDouble() * 22;
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, floor, z);
            if (level.getBlockState(new BlockPos(x, y, z)).isAir())
                set(level, x, y, z, rng.nextInt(3) == 0 ? Blocks.WITHER_SKELETON_SKULL.defaultBlockState()
                        : Blocks.SKELETON_SKULL.defaultBlockState());
        }
        // Froglights set into the floor, and dead scrub on soul sand.
        for (int i = 0; i < 18; i++) {
            // 18 froglights 4 to 30 out, each replacing the ground block so it sits flush in the
            // floor.
            double a = rng.nextDouble() * Math.PI * 2, dd = 4 + rng.nextDouble() * 26;
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, floor, z);
            set(level, x, y - 1, z, Blocks.OCHRE_FROGLIGHT.defaultBlockState());
        }
        // Up to 24 dead bushes within 29 of the centre, set on soul sand and only where the spot
        // is free.
        for (int i = 0; i < 24; i++) {
            double a = rng.nextDouble() * Math.PI * 2, dd = rng.nextDouble() * (R - 5);
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, floor, z);
            if (level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                set(level, x, y - 1, z, Blocks.SOUL_SAND.defaultBlockState());
                set(level, x, y, z, Blocks.DEAD_BUSH.defaultBlockState());
            }
        }
        // The nest is the centre at the floor's first free block.
        return new BlockPos(cx, floor, cz);
    }

    /**
     * The crypt's backfill stone, and the surface beyond d 0.92.
     */
    private static BlockState cryptRock(RandomSource rng) {
        return pick(rng, Blocks.DEEPSLATE, 34, Blocks.TUFF, 24, Blocks.BASALT, 14, Blocks.BLACKSTONE, 12,
                Blocks.COBBLED_DEEPSLATE, 10, Blocks.BONE_BLOCK, 6);
    }

    /**
     * General crypt floor outside the nest.
     */
    private static BlockState cryptFloor(RandomSource rng) {
        return pick(rng, Blocks.DEEPSLATE_TILES, 20, Blocks.CRACKED_DEEPSLATE_TILES, 18, Blocks.TUFF, 18,
                Blocks.COBBLED_DEEPSLATE, 14, Blocks.BASALT, 10, Blocks.GRAVEL, 8, Blocks.BONE_BLOCK, 6, Blocks.BLACKSTONE, 6);
    }

    /**
     * The nest disc surface, with some froglights for light.
     */
    private static BlockState cryptNest(RandomSource rng) {
        return pick(rng, Blocks.BONE_BLOCK, 26, Blocks.SOUL_SOIL, 24, Blocks.BLACK_CONCRETE_POWDER, 14,
                Blocks.TUFF, 14, Blocks.OCHRE_FROGLIGHT, 6, Blocks.COARSE_DIRT, 16);
    }

    /**
     * top picks the capital mix used for each column's last block.
     */
    private static BlockState cryptPillar(RandomSource rng, boolean top) {
        // The capital palette is 40% chiseled deepslate, with cracked bricks and bone at 30% each.
        if (top) return pick(rng, Blocks.CHISELED_DEEPSLATE, 40, Blocks.CRACKED_DEEPSLATE_BRICKS, 30, Blocks.BONE_BLOCK, 30);
        return pick(rng, Blocks.BASALT, 34, Blocks.POLISHED_BASALT, 16, Blocks.DEEPSLATE_BRICKS, 20,
                Blocks.CRACKED_DEEPSLATE_BRICKS, 18, Blocks.CHISELED_DEEPSLATE, 6, Blocks.BONE_BLOCK, 6);
    }

    // ------------------------------------------------------------ arena dressing

    private static void decorateArena(ServerLevel level, int cx, int fy, int cz, int arenaR, RandomSource rng, boolean roofed) {
        // Bone trophy ring around the nest.
        for (int i = 0; i < 48; i++) {
            // 48 slots 7.5° apart at radius 9 around the nest.
            double a = (Math.PI * 2 * i / 48);
            // One slot in four is left empty.
            if (rng.nextInt(4) == 0) continue;
            int x = (int) Math.round(cx + Math.cos(a) * 9);
            int z = (int) Math.round(cz + Math.sin(a) * 9);
            int y = groundAt(level, x, fy, z);
            // One in three slots gets a stripped dark oak log instead of bone.
            BlockState b = rng.nextInt(3) == 0 ? Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState() : Blocks.BONE_BLOCK.defaultBlockState();
            set(level, x, y, z, b);
            // One in three slots stacks an extra bone block.
            if (rng.nextInt(3) == 0) set(level, x, y + 1, z, Blocks.BONE_BLOCK.defaultBlockState());
        }
        // Calcite shards near the centre.
        for (int i = 0; i < 4; i++) {
            // Four calcite shards 2 to 6 blocks from the centre, each two tall.
            double a = rng.nextDouble() * Math.PI * 2, dd = 2 + rng.nextDouble() * 4;
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, fy, z);
            set(level, x, y, z, Blocks.CALCITE.defaultBlockState());
            set(level, x, y + 1, z, Blocks.CALCITE.defaultBlockState());
            // Half the shards get a third block one step east.
            if (rng.nextBoolean()) set(level, x + 1, y, z, Blocks.CALCITE.defaultBlockState());
        }
        // Lava pools rimmed and floored with basalt.
        for (int i = 0; i < 5; i++) {
            // Five pools about 72° apart with up to 0.6 rad of jitter, 12 to 18 blocks out.
            double a = (Math.PI * 2 * i / 5) + rng.nextDouble() * 0.6, dd = 12 + rng.nextDouble() * 6;
            int px = (int) Math.round(cx + Math.cos(a) * dd), pz = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, px, fy, pz);
            // Each pool is a 5×5 square sunk into the ground layer.
            for (int ox = -2; ox <= 2; ox++) for (int oz = -2; oz <= 2; oz++) {
                // Cells with Manhattan distance ≤ 2 form a 13-cell diamond of lava in place of the
                // ground block. The other 12 cells are basalt rim, and basalt lies under all 25,
                // so the lava is held in on every side.
                boolean core = Math.abs(ox) + Math.abs(oz) <= 2;
                set(level, px + ox, y - 1, pz + oz, core ? Blocks.LAVA.defaultBlockState() : Blocks.BASALT.defaultBlockState());
                set(level, px + ox, y - 2, pz + oz, Blocks.BASALT.defaultBlockState());
            }
        }
        // Boulders.
        for (int i = 0; i < 7; i++) {
            // Distance runs from 11 to arenaR-2: 11 to 21 in the cave and 11 to 20 in the crater.
            double a = rng.nextDouble() * Math.PI * 2, dd = 11 + rng.nextDouble() * (arenaR - 13);
            int bx = (int) Math.round(cx + Math.cos(a) * dd), bz = (int) Math.round(cz + Math.sin(a) * dd);
            int by = groundAt(level, bx, fy, bz);
            // Boulder size is 2 or 3.
            int size = 2 + rng.nextInt(2);
            // Same flattened half-ellipsoid as elsewhere, in arena rock.
            for (int ox = -size; ox <= size; ox++) for (int oy = 0; oy <= size; oy++) for (int oz = -size; oz <= size; oz++)
                if (ox * ox + oy * oy * 1.6 + oz * oz <= size * size + rng.nextInt(2))
                    set(level, bx + ox, by + oy, bz + oz, rock(rng));
        }
        // Magma hot spots sprinkled across the arena.
        for (int i = 0; i < 40; i++) {
            // 40 magma blocks anywhere within arenaR, each replacing the ground block.
            double a = rng.nextDouble() * Math.PI * 2, dd = rng.nextDouble() * arenaR;
            int x = (int) Math.round(cx + Math.cos(a) * dd), z = (int) Math.round(cz + Math.sin(a) * dd);
            int y = groundAt(level, x, fy, z);
            set(level, x, y - 1, z, Blocks.MAGMA_BLOCK.defaultBlockState());
        }
    }

    /**
     * Scans from fy+8 down to fy-19 (fy=64 scans 72 to 45) and returns the free block above the
     * first non-air block that has air on top. It tests non-air rather than solid, so plants and
     * earlier decorations count as ground.
     */
    private static int groundAt(ServerLevel level, int x, int fy, int z) {
        // Starting 8 above fy lets callers find terrace tops, mounds and slopes that sit above the
        // nominal floor.
        for (int y = fy + 8; y > fy - 20; y--)
            if (!level.getBlockState(new BlockPos(x, y, z)).isAir() && level.getBlockState(new BlockPos(x, y + 1, z)).isAir())
                return y + 1;
        // Falls back to fy when no such pair exists in the window, as in a fully solid or fully
        // empty column.
        return fy;
    }
}

/*
 * Places persistent herds of three fauna types on a hunting-grounds island when populate is
 * called. For each type, herds picks a herd centre on a ring 40 to 160 blocks from the origin,
 * away from the camp and lair, then scatters a random number of animals around it; a HOLLOW locale
 * gets fewer herds.
 */
package com.zenvoza.wildhunt.hunt.locale;

import com.zenvoza.wildhunt.entity.fauna.FaunaEntity;
import com.zenvoza.wildhunt.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Spawns the locale fauna as small herds spread over the island. */
public final class FaunaSpawner {

    private FaunaSpawner() {}

    /** Seed herds of every locale beast around {@code origin} on the island, steering clear of the camp and lair. */
    public static void populate(ServerLevel level, BlockPos origin, LocaleBuilder.Kind kind, BlockPos camp, BlockPos lair) {
        RandomSource rng = level.getRandom();
        boolean hollow = kind == LocaleBuilder.Kind.HOLLOW;
        // Arguments after the type are herd count, minimum and maximum heads per herd, and scatter
        // distance per axis.
        herds(level, rng, origin, camp, lair, ModEntities.DUSKHARE.get(),    hollow ? 2 : 4, 3, 5, 3.0); // 3-5 per herd
        herds(level, rng, origin, camp, lair, ModEntities.BRISTLEBACK.get(), hollow ? 1 : 3, 2, 4, 3.5);
        herds(level, rng, origin, camp, lair, ModEntities.MOORHORN.get(),    hollow ? 1 : 2, 2, 3, 6.0);
    }

    private static void herds(ServerLevel level, RandomSource rng, BlockPos origin, BlockPos camp, BlockPos lair,
                              EntityType<? extends FaunaEntity> type, int herds, int min, int max, double spread) {
        final int radius = 160;
        for (int h = 0; h < herds; h++) {
            Vec3 centre = null;
            for (int tries = 0; tries < 40 && centre == null; tries++) {
                double a = rng.nextDouble() * Math.PI * 2.0;
                // Taking the square root of a uniform value spreads centres evenly over the ring's
                // area instead of bunching them near the inner 40-block edge.
                double r = 40 + Math.sqrt(rng.nextDouble()) * (radius - 40);
                int x = (int) Math.round(origin.getX() + Math.cos(a) * r);
                int z = (int) Math.round(origin.getZ() + Math.sin(a) * r);
                // keep 30 blocks from the camp and 70 from the lair
                if (horiz(x, z, camp) < 900 || horiz(x, z, lair) < 4900) continue;
                centre = FaunaEntity.standingSpot(level, x, z, HuntingGrounds.SEA_LEVEL);
            }
            // After 40 rejected tries the herd is skipped, so fewer herds than requested can
            // appear.
            if (centre == null) continue;
            // nextInt(max - min + 1) makes the range inclusive: 3 + nextInt(3) yields 3, 4 or 5.
            int n = min + rng.nextInt(max - min + 1);
            for (int i = 0; i < n; i++) {
                // Each axis offset lies within spread of the centre; members with no standing spot
                // are skipped, so a herd can be smaller than n.
                int x = (int) Math.round(centre.x + (rng.nextDouble() - 0.5) * 2 * spread);
                int z = (int) Math.round(centre.z + (rng.nextDouble() - 0.5) * 2 * spread);
                Vec3 spot = FaunaEntity.standingSpot(level, x, z, HuntingGrounds.SEA_LEVEL);
                if (spot == null) continue;
                Mob mob = type.create(level);
                if (mob == null) continue;
                mob.moveTo(spot.x, spot.y, spot.z, rng.nextFloat() * 360f, 0);
                mob.setPersistenceRequired();
                level.addFreshEntity(mob);
            }
        }
    }

    /**
     * Returns squared distance, which is why callers compare against 900 and 4900 rather than 30
     * and 70.
     */
    private static double horiz(int x, int z, BlockPos pos) {
        double dx = x - pos.getX(), dz = z - pos.getZ();
        return dx * dx + dz * dz;
    }
}

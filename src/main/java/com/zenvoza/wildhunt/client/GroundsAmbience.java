/*
 * Spawns decorative particles near the local player on each client tick, depending on the hunting
 * grounds' time of day. Dusk rolls several small flames scattered around the player, plus a rarer
 * lava spark placed on the terrain surface. Night gives sparse drifting ash, and day or an unknown
 * time gives nothing.
 */
package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side particle ambience around the local player, purely visual,
 * chosen by the hunting grounds' time of day.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class GroundsAmbience {

    private GroundsAmbience() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Skipping while paused stops particles from piling up during a frozen game. A missing
        // level or player leaves nothing to place them around.
        if (mc.level == null || mc.player == null || mc.isPaused()) {
            return;
        }
        // Embers at dusk, ash at night; nothing by day.
        HuntingGrounds.TimeOfDay time = HuntingGrounds.timeOf(mc.level);
        // A null time is treated like day, so no particles spawn.
        if (time == null || time == HuntingGrounds.TimeOfDay.DAY) {
            return;
        }

        RandomSource rng = mc.level.random;
        double px = mc.player.getX();
        double py = mc.player.getY();
        double pz = mc.player.getZ();
        if (time == HuntingGrounds.TimeOfDay.DUSK) {
            for (int i = 0; i < 3; i++) {
                // Each of the three tries passes only one time in three, which works out to about
                // one flame per tick on average.
                if (rng.nextInt(3) != 0) {
                    continue;
                }
                // Flames land within 16 blocks of the player on each horizontal axis, and from 2
                // below to 8 above the player's feet.
                double x = px + (rng.nextDouble() - 0.5) * 32.0;
                double y = py + rng.nextDouble() * 10.0 - 2.0;
                double z = pz + (rng.nextDouble() - 0.5) * 32.0;
                // Every flame gets a negative x velocity, so all of them drift the same way, with
                // small random y and z jitter.
                mc.level.addParticle(ParticleTypes.SMALL_FLAME, x, y, z,
                        -0.06 - rng.nextDouble() * 0.05,
                        -0.01 + rng.nextDouble() * 0.02, (rng.nextDouble() - 0.5) * 0.03);
            }
            // Occasional lava spark from the surface.
            if (rng.nextInt(6) == 0) {
                double x = px + (rng.nextDouble() - 0.5) * 20.0;
                double z = pz + (rng.nextDouble() - 0.5) * 20.0;
                // The motion-blocking heightmap gives the top surface at that column, so the spark
                // sits just above the ground rather than at the player's height.
                int y = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
                mc.level.addParticle(ParticleTypes.LAVA, x, y + 0.2, z, 0.0, 0.0, 0.0);
            }
        } else if (rng.nextInt(2) == 0) {
            double x = px + (rng.nextDouble() - 0.5) * 24.0;
            double y = py + rng.nextDouble() * 8.0 - 1.0;
            double z = pz + (rng.nextDouble() - 0.5) * 24.0;
            mc.level.addParticle(ParticleTypes.ASH, x, y, z, -0.02, -0.01, 0.0);
        }
    }
}

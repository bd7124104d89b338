// Stand-in for Minecraft 1.21.1: WaterAvoidingRandomStrollGoal: random strolling that keeps to dry land.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public static final float PROBABILITY = 0.001F;
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) { this(mob, speedModifier, PROBABILITY); }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
        this.probability = probability;
    }

    @Override
    @Nullable
    protected Vec3 getPosition() {
        // Out of water, Minecraft searches 10 blocks with no fallback; this stub searches 15, then
        // falls back.
        if (mob.isInWater() || mob.getRandom().nextFloat() >= probability) {
            Vec3 land = DefaultRandomPos.getLandPos(mob, 15, 7);
            return land != null ? land : super.getPosition();
        }
        return super.getPosition();
    }
}

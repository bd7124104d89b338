// Stand-in for Minecraft 1.21.1: CompassItemPropertyFunction, the needle angle (0..1, 0 = straight ahead) toward the target it is given; spins with no target.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
    private static final double SPIN_TICKS = 32.0;

    private final CompassTarget compassTarget;

    public CompassItemPropertyFunction(CompassTarget compassTarget) {
        this.compassTarget = compassTarget;
    }

    public interface CompassTarget {
        GlobalPos getPos(ClientLevel level, ItemStack stack, Entity entity);
    }

    private static double wrap(double value) {
        return ((value % 1.0) + 1.0) % 1.0;
    }

    @Override
    public float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        if (entity == null) return 0.0F;
        if (level == null && entity.level() instanceof ClientLevel clientLevel) level = clientLevel;
        if (level == null) return 0.0F;
        GlobalPos target = compassTarget.getPos(level, stack, entity);
        if (target == null || !target.dimension().equals(level.dimension())) {
            // No target gives a steady turn, once per 32 ticks offset by the seed; the game's
            // needle spins at random.
            return (float) wrap((level.getGameTime() + seed) / SPIN_TICKS);
        }
        BlockPos pos = target.pos();
        double dx = pos.getX() + 0.5 - entity.getX();
        double dz = pos.getZ() + 0.5 - entity.getZ();
        if (dx * dx + dz * dz < 1.0E-5) return (float) wrap((level.getGameTime() + seed) / SPIN_TICKS);
        double toTarget = Math.atan2(dz, dx) / (Math.PI * 2);
        double facing = wrap(entity.getYRot() / 360.0);
        // The needle jumps straight to this angle, with none of the game's wobble easing.
        return (float) wrap(0.5 - (facing - 0.25 - toTarget));
    }
}

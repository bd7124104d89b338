// Stand-in for Minecraft 1.21.1: one explosion: works out the blocks and entities in its reach, lets ExplosionEvent.Detonate trim the blocks, then breaks and hurts them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final List<Entity> hit = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
        this.breaksBlocks = breaksBlocks;
    }

    /** Collects, fires the event, then applies what is left. */
    public void explode() {
        if (breaksBlocks) collectBlocks();
        double reach = radius * 2.0;
        AABB area = new AABB(center.x - reach, center.y - reach, center.z - reach, center.x + reach, center.y + reach, center.z + reach);
        for (Entity e : level.getEntities(source, area, e -> !e.isSpectator())) {
            if (e.position().distanceTo(center) <= reach) hit.add(e);
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, toBlow));
        for (Entity e : hit) hurt(e, reach);
        for (BlockPos pos : toBlow) level.destroyBlock(pos, true, source);
    }

    /** A block breaks when what is left of the blast at its distance beats its explosion resistance. */
    private void collectBlocks() {
        int r = (int) Math.ceil(radius);
        BlockPos at = BlockPos.containing(center.x, center.y, center.z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = at.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    double dist = pos.getCenter().distanceTo(center);
                    float power = radius * (0.7F + level.random.nextFloat() * 0.6F) - (float) dist;
                    if (power > (state.getBlock().getExplosionResistance() + 0.3F) * 0.3F) toBlow.add(pos);
                }
            }
        }
    }

    /** Damage and push fall off with distance, out to twice the radius. */
    private void hurt(Entity e, double reach) {
        Vec3 away = e.position().subtract(center);
        double impact = 1.0 - away.length() / reach;
        if (impact <= 0.0) return;
        float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
        e.hurt(level.damageSources().explosion(source, source), damage);
        if (away.lengthSqr() > 1.0E-8) e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(impact)));
    }
}

// Stand-in for Minecraft 1.21.1: a ray from one point to another and which block shapes it stops at.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public Fluid getFluid() { return fluid; }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        // All modes but COLLIDER use the outline shape here, unlike the game.
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos) : state.getShape(level, pos);
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean canPick(net.minecraft.world.level.material.FluidState state) {
            // SOURCE_ONLY also picks flowing fluid, which the game skips.
            return this != NONE && !state.isEmpty() && (this != WATER || state == net.minecraft.world.level.material.FluidState.WATER);
        }
    }
}

// Stand-in for Minecraft 1.21.1: one combination of a block's property values; asks the block for its shape and behaviour.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag); }

    public boolean isAir() { return block.properties.isAir; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (old.equals(value)) return this;
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.getStateDefinition().state(next);
    }

    public boolean canBeReplaced() { return block.properties.replaceable; }

    public boolean canOcclude() { return block.properties.canOcclude; }

    public SoundType getSoundType() { return block.properties.soundType; }

    public FluidState getFluidState() {
        // Only liquid blocks give a fluid here; in the game a waterlogged state of another block
        // also yields water.
        return block instanceof LiquidBlock liquid ? liquid.fluid() : FluidState.EMPTY;
    }

    /**
     * A null CollisionContext is passed where the game passes CollisionContext.empty(), so a shape
     * override that reads the context gets null here.
     */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return block.getShape(this, level, pos, null); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos, null);
    }

    public boolean blocksMotion() {
        return block != net.minecraft.world.level.block.Blocks.COBWEB
                && block != net.minecraft.world.level.block.Blocks.BAMBOO_SAPLING && isSolid();
    }

    /** Solid in the sense of the 1.20+ "legacy solid": a collision shape that fills most of the block. */
    public boolean isSolid() {
        if (!block.properties.hasCollision || isAir()) return false;
        VoxelShape shape = block.getCollisionShape(this, null, BlockPos.ZERO, null);
        if (shape.isEmpty()) return false;
        double volume = 0;
        for (AABB box : shape.toAabbs()) volume += box.getXsize() * box.getYsize() * box.getZsize();
        // The game compares the average edge length of the collision shape's bounding box with
        // this limit; here the summed volume of the boxes is used, so a 1 by 0.5 by 1 slab scores
        // 0.5 and is not solid here, but averages about 0.83 and is solid in the game.
        return volume >= 0.7291666666666666 || shape.max(Direction.Axis.Y) >= 1.0;
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return canOcclude() && isFullBlock(block.getShape(this, level, pos, null));
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        VoxelShape shape = block.getCollisionShape(this, level, pos, null);
        for (AABB box : shape.toAabbs()) {
            boolean touches = switch (face) {
                case UP -> box.maxY >= 1.0;
                case DOWN -> box.minY <= 0.0;
                case NORTH -> box.minZ <= 0.0;
                case SOUTH -> box.maxZ >= 1.0;
                case WEST -> box.minX <= 0.0;
                case EAST -> box.maxX >= 1.0;
            };
            boolean covers = switch (face.getAxis()) {
                case Y -> box.minX <= 0 && box.maxX >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case X -> box.minY <= 0 && box.maxY >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Z -> box.minX <= 0 && box.maxX >= 1 && box.minY <= 0 && box.maxY >= 1;
            };
            // Only a single box covering the whole face counts here; in the game several boxes may
            // cover the face together, so a face built from two half-width boxes is sturdy there
            // but not here.
            if (touches && covers) return true;
        }
        return false;
    }

    private static boolean isFullBlock(VoxelShape shape) {
        for (AABB box : shape.toAabbs()) {
            if (box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1) return true;
        }
        return false;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        return block.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) { block.entityInside(this, level, pos, entity); }

    public BlockState rotate(Rotation rotation) { return block.rotate(this, rotation); }

    public BlockState mirror(Mirror mirror) { return block.mirror(this, mirror); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("Block{").append(BuiltInRegistries.BLOCK.getKey(block)).append('}');
        if (!values.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(e.getKey().getName()).append('=').append(nameOf(e.getKey(), e.getValue()));
            }
            b.append(']');
        }
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}

// Stand-in for Minecraft 1.21.1: a saved block pattern (size and block palette) placed into a level with rotation, mirror and processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }

    /** The world position of a template-local position, mirrored and then turned about the pivot. */
    public static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.getX(), y = pos.getY(), z = pos.getZ();
        boolean mirrored = true;
        switch (mirror) {
            case LEFT_RIGHT -> z = -z;
            case FRONT_BACK -> x = -x;
            default -> mirrored = false;
        }
        int px = pivot.getX(), pz = pivot.getZ();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> mirrored ? new BlockPos(x, y, z) : pos;
        };
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos far = new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1);
        BlockPos a = transform(BlockPos.ZERO, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
        BlockPos b = transform(far, settings.getMirror(), settings.getRotation(), settings.getRotationPivot());
        return BoundingBox.fromCorners(a.offset(pos), b.offset(pos));
    }

    /** The template's blocks of this block type, at their placed positions for these settings. */
    public List<StructureBlockInfo> filterBlocks(BlockPos pos, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (!info.state().is(block)) continue;
            BlockPos at = transform(info.pos(), settings.getMirror(), settings.getRotation(), settings.getRotationPivot()).offset(pos);
            out.add(new StructureBlockInfo(at, info.state(), info.nbt()));
        }
        return out;
    }

    /** Places the blocks; returns false for an empty template. The template's entities are not kept here, so none are placed. */
    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        BoundingBox clip = settings.getBoundingBox();
        for (StructureBlockInfo info : blocks) {
            BlockPos at = transform(info.pos(), settings.getMirror(), settings.getRotation(), pivot).offset(pos);
            if (clip != null && !clip.isInside(at)) continue;
            StructureBlockInfo placed = new StructureBlockInfo(at, info.state(), info.nbt());
            for (StructureProcessor p : settings.getProcessors()) {
                placed = p.processBlock(level, pos, pivot, info, placed, settings);
                if (placed == null) break;
            }
            if (placed == null) continue;
            // This stub does no waterlogging and no neighbour shape updates, unlike Minecraft's
            // placeInWorld.
            BlockState state = placed.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            // This stub sets only the block state and drops the info's nbt; Minecraft loads that
            // nbt into the placed block entity.
            level.setBlock(placed.pos(), state, flags);
        }
        return true;
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag b = new CompoundTag();
            b.put("pos", ints(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            b.putInt("state", index);
            if (info.nbt() != null) b.put("nbt", info.nbt());
            blockList.add(b);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette) paletteList.add(writeState(state));
        tag.put("palette", paletteList);
        tag.put("blocks", blockList);
        // This stub holds no entities, so this is always an empty list; Minecraft writes the
        // template's entities and also adds a DataVersion entry, which this stub leaves out.
        tag.put("entities", new ListTag());
        tag.put("size", ints(size.getX(), size.getY(), size.getZ()));
        return tag;
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                props.put(e.getKey().getName(), StringTag.valueOf(name(e.getKey(), e.getValue())));
            }
            t.put("Properties", props);
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}

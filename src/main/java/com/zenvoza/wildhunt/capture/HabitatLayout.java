package com.zenvoza.wildhunt.capture;

import com.zenvoza.wildhunt.hall.GuildHallData;
import com.zenvoza.wildhunt.hall.HallPlot;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Resident slots inside the Hall's habitat plot. A slot's world position is
 * {@code hall.anchor + offset(level) + slot}, rotated with the hall. Level 4
 * reuses level 3's slots.
 */
public final class HabitatLayout {

    /** Slots available at a given level (the level, clamped 0-3). */
    public static int capacity(int level) {
        // For example, level 5 gives 3 and level -1 gives 0.
        return Math.max(0, Math.min(level, 3));
    }

    /** @param stand walkable stand position · @param min / @param max floor corners of the section. */
    public record Slot(BlockPos stand, BlockPos min, BlockPos max) { }

    private static final List<Slot> L1 = List.of(
            new Slot(new BlockPos(13, 1, 19), new BlockPos(3, 0, 11), new BlockPos(22, 0, 27)));
    private static final List<Slot> L2 = List.of(
            new Slot(new BlockPos(9, 1, 22), new BlockPos(3, 0, 11), new BlockPos(15, 0, 34)),
            new Slot(new BlockPos(27, 1, 22), new BlockPos(21, 0, 11), new BlockPos(32, 0, 34)));
    private static final List<Slot> L3 = List.of(
            new Slot(new BlockPos(11, 1, 26), new BlockPos(3, 0, 11), new BlockPos(19, 0, 40)),
            new Slot(new BlockPos(34, 1, 17), new BlockPos(25, 0, 11), new BlockPos(42, 0, 23)),
            new Slot(new BlockPos(34, 1, 35), new BlockPos(25, 0, 29), new BlockPos(42, 0, 40)));

    private static final int HEIGHT = 7;

    private HabitatLayout() { }

    public static List<Slot> slots(int level) {
        // Level 4 reuses the level 3 slots. Any level outside 1-4 has no slots, so slot(), stand()
        // and section() return null.
        return switch (level) { case 1 -> L1; case 2 -> L2; case 3, 4 -> L3; default -> List.of(); };
    }

    @Nullable
    public static Slot slot(int level, int index) {
        List<Slot> s = slots(level);
        return index >= 0 && index < s.size() ? s.get(index) : null;
    }

    /** Local template position → world, through the habitat's per-level offset + hall rotation. */
    public static BlockPos world(GuildHallData.Hall hall, BlockPos template) {
        // A habitat at level 0 is placed with the level 1 offset. A missing level definition means
        // no offset.
        HallPlot.Level def = HallPlot.HABITAT.level(Math.max(1, hall.level(HallPlot.HABITAT)));
        BlockPos offset = def == null ? BlockPos.ZERO : def.offset();
        // The offset is added first, then everything is rotated about the template origin, then
        // moved to the anchor.
        return hall.anchor.offset(
                StructureTemplate.transform(offset.offset(template), Mirror.NONE, hall.rotation, BlockPos.ZERO));
    }

    /** Where slot {@code index}'s resident stands, or null if the slot doesn't exist at this level. */
    @Nullable
    public static Vec3 stand(GuildHallData.Hall hall, int index) {
        Slot s = slot(hall.level(HallPlot.HABITAT), index);
        return s == null ? null : Vec3.atBottomCenterOf(world(hall, s.stand()));
    }

    /** The world volume slot {@code index} occupies, extended {@link #HEIGHT} blocks up from its floor. */
    @Nullable
    public static BoundingBox section(GuildHallData.Hall hall, int index) {
        Slot s = slot(hall.level(HallPlot.HABITAT), index);
        if (s == null) return null;
        // Each corner is transformed separately. Rotation can swap which corner is smaller, so
        // fromCorners puts them back in order.
        BlockPos a = world(hall, s.min()), b = world(hall, s.max());
        BoundingBox flat = BoundingBox.fromCorners(a, b);
        // Bounds are inclusive, so the box covers HEIGHT + 1 layers. For example, a floor at y 64
        // gives maxY 71.
        return new BoundingBox(flat.minX(), flat.minY(), flat.minZ(), flat.maxX(), flat.minY() + HEIGHT, flat.maxZ());
    }
}

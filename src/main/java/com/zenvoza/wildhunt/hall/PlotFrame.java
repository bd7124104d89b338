package com.zenvoza.wildhunt.hall;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * The hall's frame: positions and boxes given in the hall's model space (at Rotation.NONE, the
 * anchor at the origin) carried into the world through the hall's anchor and rotation, turned the
 * way the game turns a template about its corner.
 */
public final class PlotFrame {
	private PlotFrame() {}

	/** A frame-local position in the world. */
	public static BlockPos toWorld(BlockPos anchor, Rotation hall, BlockPos frame) {
		return anchor.offset(StructureTemplate.transform(frame, Mirror.NONE, hall, BlockPos.ZERO));
	}

	/** The rotation a plot's template is placed with: the hall's, then the plot's own facing. */
	public static Rotation placement(Rotation hall, Rotation facing) {
		return hall.getRotated(facing);
	}

	/**
	 * The world box a template of {@code size} fills when placed at the frame offset with the
	 * hall's and the plot's rotation: the same box the game's own template bounds give.
	 */
	public static BoundingBox box(BlockPos anchor, Rotation hall, BlockPos offset, Rotation facing, Vec3i size) {
		BlockPos corner = toWorld(anchor, hall, offset);
		BlockPos far = StructureTemplate.transform(new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1),
				Mirror.NONE, placement(hall, facing), BlockPos.ZERO);
		return BoundingBox.fromCorners(corner, corner.offset(far));
	}

	/** The same box in the hall's model space. */
	public static BoundingBox frameBox(BlockPos offset, Rotation facing, Vec3i size) {
		return box(BlockPos.ZERO, Rotation.NONE, offset, facing, size);
	}

	/** Whether {@code inner} lies wholly inside {@code outer}, bounds included. */
	public static boolean contains(BoundingBox outer, BoundingBox inner) {
		return inner.minX() >= outer.minX() && inner.minY() >= outer.minY() && inner.minZ() >= outer.minZ()
				&& inner.maxX() <= outer.maxX() && inner.maxY() <= outer.maxY() && inner.maxZ() <= outer.maxZ();
	}

	/** The smallest box holding both. */
	public static BoundingBox union(BoundingBox a, BoundingBox b) {
		return new BoundingBox(Math.min(a.minX(), b.minX()), Math.min(a.minY(), b.minY()), Math.min(a.minZ(), b.minZ()),
				Math.max(a.maxX(), b.maxX()), Math.max(a.maxY(), b.maxY()), Math.max(a.maxZ(), b.maxZ()));
	}

	/** A box as "(x1, y1, z1) to (x2, y2, z2)", for messages and logs. */
	public static String describe(BoundingBox box) {
		return "(" + box.minX() + ", " + box.minY() + ", " + box.minZ() + ") to ("
				+ box.maxX() + ", " + box.maxY() + ", " + box.maxZ() + ")";
	}
}

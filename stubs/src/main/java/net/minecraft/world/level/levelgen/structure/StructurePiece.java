// Stand-in for Minecraft 1.21.1: one piece of a generated structure, with its box and rotation.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.block.Rotation;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;
    protected Rotation rotation;

    protected StructurePiece(BoundingBox boundingBox, Rotation rotation) {
        this.boundingBox = boundingBox;
        this.rotation = rotation;
    }

    public BoundingBox getBoundingBox() { return boundingBox; }

    public Rotation getRotation() { return rotation; }
}

// Stand-in for Minecraft 1.21.1: one generated instance of a structure: its pieces and overall box.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, List.of());

    private final List<StructurePiece> pieces;

    /**
     * The structure argument is not stored, unlike Minecraft.
     */
    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.pieces = List.copyOf(pieces);
    }

    public List<StructurePiece> getPieces() { return pieces; }

    public boolean isValid() { return !pieces.isEmpty(); }

    public BoundingBox getBoundingBox() {
        // Empty pieces throw IndexOutOfBoundsException; Minecraft throws IllegalStateException and
        // caches the box.
        BoundingBox first = pieces.get(0).getBoundingBox();
        int x0 = first.minX(), y0 = first.minY(), z0 = first.minZ(), x1 = first.maxX(), y1 = first.maxY(), z1 = first.maxZ();
        for (StructurePiece p : pieces) {
            BoundingBox b = p.getBoundingBox();
            x0 = Math.min(x0, b.minX());
            y0 = Math.min(y0, b.minY());
            z0 = Math.min(z0, b.minZ());
            x1 = Math.max(x1, b.maxX());
            y1 = Math.max(y1, b.maxY());
            z1 = Math.max(z1, b.maxZ());
        }
        return new BoundingBox(x0, y0, z0, x1, y1, z1);
    }
}

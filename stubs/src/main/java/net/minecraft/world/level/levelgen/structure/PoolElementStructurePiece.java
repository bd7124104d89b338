// Stand-in for Minecraft 1.21.1: a structure piece placed from a jigsaw pool element at a position and rotation.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    protected final StructurePoolElement element;
    protected BlockPos position;

    /**
     * templates, groundLevelDelta and liquidSettings are ignored, while Minecraft stores them on
     * the piece.
     */
    public PoolElementStructurePiece(StructureTemplateManager templates, StructurePoolElement element, BlockPos position,
                                     int groundLevelDelta, Rotation rotation, BoundingBox box, LiquidSettings liquidSettings) {
        super(box, rotation);
        this.element = element;
        this.position = position;
    }

    public StructurePoolElement getElement() { return element; }

    public BlockPos getPosition() { return position; }

    @Override
    public String toString() {
        return "<PoolElementStructurePiece | " + position + " | " + rotation + " | " + element + ">";
    }
}

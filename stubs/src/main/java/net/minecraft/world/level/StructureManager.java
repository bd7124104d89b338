// Stand-in for Minecraft 1.21.1: finds structure starts through the references the level's chunks hold.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongIterator;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final LevelReader level;

    public StructureManager(LevelReader level) {
        this.level = level;
    }

    /** The start of this structure one of whose pieces holds the position, or INVALID_START. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        ChunkAccess here = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        for (LongIterator it = here.getReferencesForStructure(structure).iterator(); it.hasNext(); ) {
            ChunkPos at = new ChunkPos(it.nextLong());
            StructureStart start = level.getChunk(at.x, at.z).getStartForStructure(structure);
            if (start == null || !start.isValid() || !start.getBoundingBox().isInside(pos)) continue;
            for (StructurePiece piece : start.getPieces()) {
                if (piece.getBoundingBox().isInside(pos)) return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}

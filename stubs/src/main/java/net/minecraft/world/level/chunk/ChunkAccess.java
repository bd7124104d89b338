// Stand-in for Minecraft 1.21.1: a chunk column: its sections of block states, heights, and the structure starts/references it holds (none: no world generation here).
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected final int minBuildHeight;
    protected final LevelChunkSection[] sections;
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Map<Structure, LongSet> structureReferences = new HashMap<>();

    protected ChunkAccess(ChunkPos chunkPos, int minBuildHeight, int height) {
        this.chunkPos = chunkPos;
        this.minBuildHeight = minBuildHeight;
        this.sections = new LevelChunkSection[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }

    public int getMinBuildHeight() { return minBuildHeight; }

    public int getMaxBuildHeight() { return minBuildHeight + (sections.length << 4); }

    public LevelChunkSection[] getSections() { return sections; }

    public LevelChunkSection getSection(int index) { return sections[index]; }

    public int getSectionIndex(int y) { return (y >> 4) - (minBuildHeight >> 4); }

    public boolean isOutsideBuildHeight(int y) { return y < minBuildHeight || y >= getMaxBuildHeight(); }

    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(y)].getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15);
    }

    /** Sets the state and returns the old one, or null when nothing changed. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        BlockState old = sections[getSectionIndex(y)].setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
        if (old == state) return null;
        return old;
    }

    /** The y above the highest block matching the heightmap type in this column (world x/z), computed from the stored blocks. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            if (sections[i].hasOnlyAir()) continue;
            for (int ly = 15; ly >= 0; ly--) {
                if (type.isOpaque().test(sections[i].getBlockState(x & 15, ly, z & 15))) {
                    return minBuildHeight + (i << 4) + ly + 1;
                }
            }
        }
        return minBuildHeight;
    }

    /** Nothing saves chunks here, so there is no dirty flag to set. */
    public void setUnsaved(boolean unsaved) {}

    public StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }

    public LongSet getReferencesForStructure(Structure structure) {
        return structureReferences.getOrDefault(structure, new LongOpenHashSet());
    }

}

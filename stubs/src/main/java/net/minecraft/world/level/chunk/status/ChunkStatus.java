// Stand-in for Minecraft 1.21.1: the generation stages a chunk passes; stand-in chunks are made complete (FULL) at once.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus STRUCTURE_REFERENCES = new ChunkStatus("structure_references");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}

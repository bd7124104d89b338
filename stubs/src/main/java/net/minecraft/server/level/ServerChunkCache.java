// Stand-in for Minecraft 1.21.1: a server level's chunk source: its loaded chunks, light engine and generator.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private final ChunkGenerator generator = new ChunkGenerator();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ThreadedLevelLightEngine getLightEngine() { return lightEngine; }

    public ChunkGenerator getGenerator() { return generator; }

    /** The chunk if it is loaded, else null (nothing is loaded by asking). */
    public LevelChunk getChunkNow(int x, int z) {
        return level.hasChunk(x, z) ? level.getChunk(x, z) : null;
    }
}

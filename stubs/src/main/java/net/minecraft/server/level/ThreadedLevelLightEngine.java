// Stand-in for Minecraft 1.21.1: the light engine; the stand-in keeps no light data, so lighting a chunk completes at once.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ThreadedLevelLightEngine {
    public CompletableFuture<ChunkAccess> initializeLight(ChunkAccess chunk, boolean lightEnabled) {
        return CompletableFuture.completedFuture(chunk);
    }

    public CompletableFuture<ChunkAccess> lightChunk(ChunkAccess chunk, boolean isLighted) {
        return CompletableFuture.completedFuture(chunk);
    }
}

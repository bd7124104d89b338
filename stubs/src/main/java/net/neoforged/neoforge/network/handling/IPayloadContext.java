// Stand-in for NeoForge 21.1: what a payload handler knows: the receiving side's player, and a way to run work on that side's main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the sending ServerPlayer; on the client the client's own player. */
    Player player();

    /** Runs {@code task} on the receiving side's main thread; in this one-JVM host that is now. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}

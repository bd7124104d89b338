// Stand-in for NeoForge 21.1: what a payload handler knows: the receiving side's player, the payload, and a way to run work on that side's main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import org.slf4j.LoggerFactory;

public interface IPayloadContext {
    /** On the server the sending ServerPlayer; on the client the client's own player. */
    Player player();

    /** The payload being handled (for the log when its work fails). */
    CustomPacketPayload payload();

    /** Runs {@code task} on the receiving side's main thread; in this one-JVM host that is now. A failure is logged at error with the payload. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(IPayloadContext.class).error("Failed to handle payload {}", payload(), e);
            return CompletableFuture.failedFuture(e);
        }
    }
}

// Stand-in for NeoForge 21.1: fired when data packs are sent to one joining player or, after a reload, to every player.
package net.neoforged.neoforge.event;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerPlayer;

public class OnDatapackSyncEvent extends net.neoforged.bus.api.Event {
    private final List<ServerPlayer> players;

    /** {@code players}: the one joining player, or every player on the server after a reload. */
    public OnDatapackSyncEvent(List<ServerPlayer> players) {
        this.players = players;
    }

    public Stream<ServerPlayer> getRelevantPlayers() {
        return players.stream();
    }
}

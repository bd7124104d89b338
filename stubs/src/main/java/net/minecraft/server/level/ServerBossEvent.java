// Stand-in for Minecraft 1.21.1: ServerBossEvent: a boss bar shown to a set of players; the client asks which bars its player sees.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import java.util.UUID;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    /** The boss bars that have players, so a client can be shown the ones its player sees. */
    private static final Set<ServerBossEvent> WITH_PLAYERS = new LinkedHashSet<>();

    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setProgress(float progress) { super.setProgress(Math.max(0.0F, Math.min(1.0F, progress))); }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        WITH_PLAYERS.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        if (players.isEmpty()) WITH_PLAYERS.remove(this);
    }

    public void removeAllPlayers() {
        players.clear();
        WITH_PLAYERS.remove(this);
    }

    /** The boss bars shown to that player, oldest first. */
    public static List<ServerBossEvent> shownTo(ServerPlayer player) {
        List<ServerBossEvent> out = new ArrayList<>();
        for (ServerBossEvent e : WITH_PLAYERS) if (e.players.contains(player)) out.add(e);
        return out;
    }

    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableSet(players); }
}

// Stand-in for Minecraft 1.21.1: the players connected to the server: join (placed on the ground at spawn), leave, respawn as a fresh player, operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    /**
     * A player joins: stands on the ground at its level's spawn, enters the level and the list, its client gets the
     * login (level and player), then the data packs are synced to it and it is logged in.
     */
    public void placeNewPlayer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, groundY(level, spawn), spawn.getZ() + 0.5, level.getSharedSpawnAngle(), 0.0F);
        level.addNewPlayer(player);
        if (!level.players().contains(player)) return;
        players.add(player);
        PacketDistributor.connection.login(player);
        LOGGER.info("{} joined the game", player.getGameProfile().getName());
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(player)));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player leaves: logged out, taken out of its level and the list, and its connection closed. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        player.disconnect();
        PacketDistributor.connection.logout(player);
        LOGGER.info("{} left the game", player.getGameProfile().getName());
    }

    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) remove(player);
    }

    /**
     * The dead (or returning) player is replaced by a fresh one made from it, at its respawn point (in its respawn
     * dimension) or else on the ground at the world spawn; keepEverything keeps inventory, health and hunger.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.serverLevel().removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
        BlockPos point = old.getRespawnPosition();
        ServerLevel level = point == null ? null : server.getLevel(old.getRespawnDimension());
        if (level == null) level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.restoreFrom(old, keepEverything);
        if (point != null && level.dimension() == old.getRespawnDimension()) {
            fresh.moveTo(point.getX() + 0.5, point.getY() + 0.1, point.getZ() + 0.5, old.getRespawnAngle(), 0.0F);
        } else {
            BlockPos spawn = level.getSharedSpawnPos();
            fresh.moveTo(spawn.getX() + 0.5, groundY(level, spawn), spawn.getZ() + 0.5, level.getSharedSpawnAngle(), 0.0F);
        }
        level.addNewPlayer(fresh);
        players.add(fresh);
        PacketDistributor.connection.respawn(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        return fresh;
    }

    /** The y of the first free block above the ground of that column (the bottom of the level when there is none). */
    private static int groundY(ServerLevel level, BlockPos pos) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public void op(GameProfile profile) { ops.add(profile.getId()); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }

    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }
}

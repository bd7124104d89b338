/*
 * Keeps a saved registry of hub lobbies, each bound to one instance index whose platform sits at
 * index × 512 on X in the hub dimension. create takes a recycled index from the free queue or the
 * next unused one, records the lobby, forces its chunks and teleports the host in once
 * HubBuilder.build completes. join and enter add members and cache where a player came from, leave
 * removes members and frees emptied instances, and returnToWorld uses that cache. Lookups scan
 * LobbyData.lobbies, and each registry change calls setDirty so the overworld saved data is
 * written.
 */
package com.zenvoza.wildhunt.hub;

import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;
import com.zenvoza.wildhunt.network.LobbyListPayload;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The guild hub: a separate dimension holding parallel lobby <em>instances</em>, one platform
 * per lobby, spaced along +X.
 *
 * <p>The lobby registry is saved data on the overworld; players find their lobby via
 * {@link #lobbyOf}. When the host accepts a hunt, {@link #onHuntAccepted} pulls the rest of the
 * lobby into the host's hunt.
 */
public final class GuildHub {

    /**
     * Key of the hub dimension; level returns null when the server has no level under this key,
     * and callers bail out in that case.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_hub"));

    /** Instance spacing along +X. */
    public static final int SPACING = 512;
    /** Platform top Y. */
    public static final int PLATFORM_Y = 64;
    /** Maximum number of players in one lobby. */
    public static final int MAX_MEMBERS = 4;

    private GuildHub() {}

    @Nullable
    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(DIMENSION);
    }

    public static boolean isHub(Level level) {
        return level.dimension().equals(DIMENSION);
    }

    /** Instance origin (platform centre, surface) along the spacing line. */
    public static BlockPos origin(int index) {
        // Instances lie on the Z = 0 line, e.g. index 3 gives (1536, 64, 0).
        return new BlockPos(index * SPACING, PLATFORM_Y, 0);
    }

    /** Spawn point inside instance {@code index}, just south of the origin on the -Z side. */
    public static Vec3 spawn(int index) {
        BlockPos o = origin(index);
        // Index 0 gives (0.5, 64, -10.5): block-centred, with feet at Y 64 on top of the
        // platform's surface layer at Y 63.
        return new Vec3(o.getX() + 0.5, PLATFORM_Y, o.getZ() - 11 + 0.5);
    }

    // $ ========================================================================
    // $ Lobby registry
    // $ ========================================================================

    public static final class Lobby {
        /**
         * Instance index, which is also the lobby's id for lookup and for the client board.
         */
        public int index;
        public String name;
        public UUID host;
        /**
         * Insertion-ordered, so leave can hand hosting to the earliest-joined remaining member.
         */
        public final Set<UUID> members = new LinkedHashSet<>();

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putInt("Index", index);
            t.putString("Name", name);
            t.putUUID("Host", host);
            ListTag m = new ListTag();
            // Each UUID is stored as an int-array tag, which is why load reads the list with
            // TAG_INT_ARRAY.
            for (UUID id : members) m.add(NbtUtils.createUUID(id));
            t.put("Members", m);
            return t;
        }

        static Lobby load(CompoundTag t) {
            Lobby l = new Lobby();
            l.index = t.getInt("Index");
            l.name = t.getString("Name");
            l.host = t.getUUID("Host");
            for (Tag e : t.getList("Members", Tag.TAG_INT_ARRAY)) {
                l.members.add(NbtUtils.loadUUID(e));
            }
            return l;
        }
    }

    /** Instance indices are recycled: an emptied lobby's index goes to the free queue and is
     *  handed to the next lobby created. */
    public static final class LobbyData extends SavedData {
        private static final Factory<LobbyData> FACTORY =
                new Factory<>(LobbyData::new, LobbyData::load, null);

        /**
         * Every index below next is either held by a lobby here or waiting in free, since only
         * create takes indices and only leave returns them.
         */
        final List<Lobby> lobbies = new ArrayList<>();
        /**
         * FIFO: leave appends and create polls from the head, so the longest-free instance is
         * reused first.
         */
        final Deque<Integer> free = new ArrayDeque<>();
        /**
         * Next never-used instance index; only indices taken from here get fresh terrain.
         */
        int next;

        public static LobbyData get(MinecraftServer server) {
            // One registry per server, kept on the overworld under "wildhunt_guild_hub" and
            // created empty on first access.
            return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "wildhunt_guild_hub");
        }

        private static LobbyData load(CompoundTag tag, HolderLookup.Provider provider) {
            LobbyData d = new LobbyData();
            d.next = tag.getInt("Next");
            // Queue order survives a save because the int array is written and read in deque
            // order.
            for (int i : tag.getIntArray("Free")) d.free.add(i);
            for (Tag t : tag.getList("Lobbies", Tag.TAG_COMPOUND)) {
                d.lobbies.add(Lobby.load((CompoundTag) t));
            }
            return d;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            tag.putInt("Next", next);
            tag.putIntArray("Free", free.stream().mapToInt(Integer::intValue).toArray());
            ListTag l = new ListTag();
            for (Lobby lobby : lobbies) l.add(lobby.save());
            tag.put("Lobbies", l);
            return tag;
        }
    }

    @Nullable
    public static Lobby lobbyOf(MinecraftServer server, UUID player) {
        // Returns the first lobby containing the player; join leaves the old lobby before adding,
        // so a player is in one lobby at most.
        for (Lobby l : LobbyData.get(server).lobbies) {
            if (l.members.contains(player)) return l;
        }
        return null;
    }

    @Nullable
    public static Lobby lobby(MinecraftServer server, int index) {
        for (Lobby l : LobbyData.get(server).lobbies) {
            if (l.index == index) return l;
        }
        return null;
    }

    // $ ========================================================================
    // $ Membership
    // $ ========================================================================

    /** Sends the lobby board to one player (their view depends on where they stand). */
    public static void sendList(ServerPlayer player) {
        MinecraftServer server = player.server;
        List<LobbyListPayload.Row> rows = new ArrayList<>();
        for (Lobby l : LobbyData.get(server).lobbies) {
            ServerPlayer host = server.getPlayerList().getPlayer(l.host);
            // An offline host counts as not hunting and is shown as "?".
            boolean hunting = host != null && HuntService.state(host).hasActiveHunt();
            rows.add(new LobbyListPayload.Row(l.index, l.name,
                    host == null ? "?" : host.getName().getString(), l.members.size(), hunting));
        }
        Lobby mine = lobbyOf(server, player.getUUID());
        // The second value is the viewer's own lobby index or -1, the third whether they stand in
        // the hub.
        PacketDistributor.sendToPlayer(player,
                new LobbyListPayload(rows, mine == null ? -1 : mine.index, isHub(player.level())));
    }

    /** Opens a new lobby instance and moves {@code player} in. */
    public static void create(ServerPlayer player) {
        MinecraftServer server = player.server;
        ServerLevel hub = level(server);
        if (hub == null) {
            player.sendSystemMessage(Component.translatable("hub.wildhunt.missing")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Refuses a second lobby; the player must leave or join elsewhere first.
        if (lobbyOf(server, player.getUUID()) != null) {
            player.sendSystemMessage(Component.translatable("hub.wildhunt.already")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        LobbyData data = LobbyData.get(server);
        // With no free index, a new one is taken and its terrain built; a recycled index keeps its
        // terrain, so build returns at once.
        boolean fresh = data.free.isEmpty();
        int index = fresh ? data.next++ : data.free.poll();
        Lobby lobby = new Lobby();
        lobby.index = index;
        // The translated name is resolved to a plain string now and saved as is.
        lobby.name = Component.translatable("hub.wildhunt.lobby_name", player.getName().getString()).getString();
        lobby.host = player.getUUID();
        lobby.members.add(player.getUUID());
        data.lobbies.add(lobby);
        // The lobby is registered before its terrain exists, so it already shows on the board and
        // can be looked up while building.
        data.setDirty();

        // Keeps the instance's chunks loaded while the lobby exists; leave releases them when the
        // lobby empties.
        HubBuilder.setForced(hub, index, true);
        player.sendSystemMessage(Component.translatable("hub.wildhunt.creating")
                .withStyle(ChatFormatting.GRAY));
        // The build future can complete off the server thread, so the teleport is posted back with
        // server.execute and dropped if the player has gone.
        HubBuilder.build(hub, index, fresh).thenRun(() -> server.execute(() -> {
            if (player.hasDisconnected()) return;
            enter(player, lobby);
        }));
    }

    public static void join(ServerPlayer player, int index) {
        MinecraftServer server = player.server;
        Lobby lobby = lobby(server, index);
        if (lobby == null) {
            player.sendSystemMessage(Component.translatable("hub.wildhunt.gone")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        Lobby mine = lobbyOf(server, player.getUUID());
        // An existing member is just moved back onto the platform; the size check comes after this
        // so a member of a full lobby can still re-enter.
        if (mine == lobby) {
            enter(player, lobby);
            return;
        }
        if (lobby.members.size() >= MAX_MEMBERS) {
            player.sendSystemMessage(Component.translatable("hub.wildhunt.full")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Leaves the old lobby without going home; that may free the old instance, and the cached
        // return point is kept for enter.
        if (mine != null) leave(player, false);
        lobby.members.add(player.getUUID());
        LobbyData.get(server).setDirty();
        // The new member is skipped, and offline members are not messaged.
        for (UUID id : lobby.members) {
            ServerPlayer m = server.getPlayerList().getPlayer(id);
            if (m != null && m != player) {
                m.sendSystemMessage(Component.translatable("hub.wildhunt.member_joined", player.getName())
                        .withStyle(ChatFormatting.AQUA));
            }
        }
        enter(player, lobby);
    }

    /** Teleports the player into the lobby platform and caches their return destination. */
    private static void enter(ServerPlayer player, Lobby lobby) {
        ServerLevel hub = level(player.server);
        if (hub == null) return;
        HuntState s = HuntService.state(player);
        // The return point is only recorded when arriving from outside the hub, so moving between
        // lobbies keeps the original world.
        if (!isHub(player.level())) {
            // Stored as the dimension id string, the packed block position and the yaw.
            s.setHubReturn(player.level().dimension().location().toString(),
                    player.blockPosition().asLong(), player.getYRot());
        }
        HuntingGrounds.teleport(player, hub, spawn(lobby.index), 0f);
        player.sendSystemMessage(Component.translatable("hub.wildhunt.welcome", lobby.name)
                .withStyle(ChatFormatting.GOLD));
        // With no excluded player, everyone near the spawn hears it, including the arriving
        // player.
        hub.playSound(null, BlockPos.containing(spawn(lobby.index)),
                SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
        sendList(player);
    }

    /** Removes the player from their lobby; an emptied lobby releases its instance. With
     *  {@code goHome} the player is also sent back to the cached world. */
    public static void leave(ServerPlayer player, boolean goHome) {
        MinecraftServer server = player.server;
        Lobby lobby = lobbyOf(server, player.getUUID());
        if (lobby != null) {
            lobby.members.remove(player.getUUID());
            LobbyData data = LobbyData.get(server);
            // An emptied lobby is dropped, its index queued for reuse and its chunks unforced; its
            // terrain stays in the world for the next create.
            if (lobby.members.isEmpty()) {
                data.lobbies.remove(lobby);
                data.free.add(lobby.index);
                ServerLevel hub = level(server);
                if (hub != null) HubBuilder.setForced(hub, lobby.index, false);
            } else {
                if (lobby.host.equals(player.getUUID())) {
                    // The first remaining member in join order becomes host.
                    lobby.host = lobby.members.iterator().next();
                }
                // The leaver is already removed, so only the remaining online members are told.
                for (UUID id : lobby.members) {
                    ServerPlayer m = server.getPlayerList().getPlayer(id);
                    if (m != null) {
                        m.sendSystemMessage(Component.translatable("hub.wildhunt.member_left",
                                player.getName()).withStyle(ChatFormatting.GRAY));
                    }
                }
            }
            data.setDirty();
        }
        // Runs whether or not the player had a lobby.
        if (goHome) returnToWorld(player);
    }

    /** Sends the player back to the world they came from (overworld spawn as the fallback). */
    public static void returnToWorld(ServerPlayer player) {
        MinecraftServer server = player.server;
        HuntState s = HuntService.state(player);
        ResourceLocation dimId = s.getHubReturnDim() == null ? null
                : ResourceLocation.tryParse(s.getHubReturnDim());
        ServerLevel target = dimId == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, dimId));
        // Falls back to the overworld when nothing is cached, the id fails to parse or is not
        // loaded, or it names the hub or a hunting grounds level.
        if (target == null || isHub(target)
                || com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.isHuntingGrounds(target)) {
            target = server.overworld();
        }
        // A cached packed position of 0 counts as none and the target's shared spawn is used; a
        // cached position is used even when the target fell back to the overworld.
        net.minecraft.world.phys.Vec3 at = s.getHubReturnPos() != 0
                ? net.minecraft.world.phys.Vec3.atBottomCenterOf(BlockPos.of(s.getHubReturnPos()))
                : net.minecraft.world.phys.Vec3.atBottomCenterOf(target.getSharedSpawnPos());
        float yaw = s.getHubReturnYaw();
        // The cache is cleared before the check below, so a player outside the hub loses it
        // without being moved.
        s.clearHubReturn();
        if (isHub(player.level())) {
            HuntingGrounds.teleport(player, target, at, yaw);
            player.sendSystemMessage(Component.translatable("hub.wildhunt.returned")
                    .withStyle(ChatFormatting.GRAY));
        }
        sendList(player);
    }

    // $ ========================================================================
    // $ Hunt hooks
    // $ ========================================================================

    /**
     * The host accepted a hunt: every other online lobby member without an active hunt is told
     * and joins the host's hunt.
     */
    public static void onHuntAccepted(ServerPlayer host) {
        Lobby lobby = lobbyOf(host.server, host.getUUID());
        if (lobby == null) return;
        for (UUID id : lobby.members) {
            ServerPlayer m = host.server.getPlayerList().getPlayer(id);
            // Skips offline members, the host and anyone already in a hunt, so no active hunt is
            // replaced.
            if (m == null || m == host || HuntService.state(m).hasActiveHunt()) continue;
            m.sendSystemMessage(Component.translatable("hub.wildhunt.lobby_departs", host.getName())
                    .withStyle(ChatFormatting.GOLD));
            HuntService.join(m, host.getUUID());
        }
    }

    // $ ========================================================================
    // $ Lifecycle
    // $ ========================================================================

    /** A player logging in inside the hub without a lobby is sent back to their world. */
    public static void onLogin(ServerPlayer player) {
        // Members of a lobby stay where they logged in; others found in the hub are moved out.
        if (isHub(player.level()) && lobbyOf(player.server, player.getUUID()) == null) {
            returnToWorld(player);
        }
    }

    /** A player who logs out leaves their lobby. */
    public static void onLogout(ServerPlayer player) {
        // Logging out always leaves the lobby without teleporting, so an emptied instance is freed
        // at once.
        leave(player, false);
    }
}

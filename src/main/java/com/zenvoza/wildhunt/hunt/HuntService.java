/*
 * Runs the server side of a hunt for each player, from accepting or joining it through the locale
 * build, tracking, spawning, death, conclusion and the trip home. All per-player progress lives in
 * the HUNT attachment that state returns, and a party is not stored anywhere: it is found by
 * scanning online players for the same party key and active hunt. The player tick drives the hunt
 * forward each tick. Death, respawn, capture and kill events feed into the same state, and
 * complete, fail or abandon finish a hunt. Each path ends by clearing the hunt, restoring the
 * respawn point and scheduling the return home.
 */
package com.zenvoza.wildhunt.hunt;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;
import com.zenvoza.wildhunt.network.HuntResultsPayload;
import com.zenvoza.wildhunt.network.HuntStatePayload;
import com.zenvoza.wildhunt.registry.ModAttachments;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side hunt flow: assignment, tracking, spawning, resolution. */
@EventBusSubscriber(modid = "wildhunt")
public final class HuntService {

    /**
     * Horizontal block range within which a track waypoint is turned into a scorched track block.
     * It is compared against squared distances, so the check is dx²+dz² ≤ 4096.
     */
    private static final int TRACK_PLACE_RANGE = 64;
    /**
     * Horizontal range from the lair or last known position at which the monster is spawned, and
     * at which a missing monster counts as lost.
     */
    private static final int LAIR_SPAWN_RANGE = 96;
    /**
     * Horizontal range at which the lair structure is built. It is larger than the spawn range, so
     * building happens before spawning as the hunter approaches.
     */
    private static final int LAIR_BUILD_RANGE = 150;
    /**
     * Distance to the live monster, measured in 3D by distanceTo, under which the one-time
     * sighting message and cinematic fire.
     */
    private static final int NEAR_LAIR_HINT = 48;
    /**
     * Shared death count at which the hunt fails for the whole party. With a value of 3, the third
     * death across all members ends it.
     */
    public static final int MAX_CARTS = 3;

    private HuntService() {}

    /**
     * Each player carries their own HuntState attachment. Every method here reads and mutates it
     * in place rather than holding a copy.
     */
    public static HuntState state(ServerPlayer player) {
        return player.getData(ModAttachments.HUNT);
    }

    /**
     * The definition is looked up only when a hunt is active, so the payload receives null for
     * idle players and for hunt ids the manager no longer knows.
     */
    public static void sync(ServerPlayer player) {
        HuntState s = state(player);
        HuntDefinition def = s.getActiveHunt() != null
                ? HuntManager.INSTANCE.get(s.getActiveHunt()) : null;
        PacketDistributor.sendToPlayer(player, HuntStatePayload.of(player, s, def));
    }

    /** Opens the Guild Hunt Board on the client. */
    public static void openGuildScreen(ServerPlayer player) {
        // Assembles everything the board needs in one payload: all hunt definitions, rank figures,
        // the active hunt id as a string (empty when none), joinable hunts, siege status, delivery
        // listings, carried delivery ids, delivery locks at the current game time, and the guild
        // hall data.
        HuntState s = state(player);
        List<HuntDefinition> hunts = new ArrayList<>(HuntManager.INSTANCE.all());
        List<String> carried = new ArrayList<>();
        for (var id : s.getDeliveries()) carried.add(id.toString());
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                new com.zenvoza.wildhunt.network.OpenGuildScreenPayload(hunts,
                        s.getRankPoints(), s.getHuntsCompleted(),
                        s.getActiveHunt() == null ? "" : s.getActiveHunt().toString(),
                        joinableHunts(player),
                        com.zenvoza.wildhunt.siege.SiegeService.statusLine(player.server),
                        com.zenvoza.wildhunt.hunt.delivery.DeliveryService.listed(s), carried,
                        com.zenvoza.wildhunt.hunt.delivery.DeliveryService.locks(s,
                                player.serverLevel().getGameTime()),
                        com.zenvoza.wildhunt.hall.GuildHallService.plotLines(player),
                        com.zenvoza.wildhunt.hall.GuildHallService.state(player)));
    }

    // --- Party co-op ------------------------------------------------------

    /** The party's key on a player (host UUID, or own UUID when solo). */
    public static java.util.UUID partyKey(ServerPlayer player) {
        // A member stores its host's UUID, while a host or solo hunter has no host and so keys on
        // its own UUID. Host and members therefore all resolve to the same key.
        HuntState s = state(player);
        return s.getPartyHost() != null ? s.getPartyHost() : player.getUUID();
    }

    /** Everyone currently on the same hunt + party as {@code player}. */
    public static List<ServerPlayer> party(ServerPlayer player) {
        // The result includes the player themself whenever they have an active hunt, because their
        // own key and hunt trivially match. A player with no active hunt gets an empty list. Cost
        // is one pass over all online players.
        java.util.UUID key = partyKey(player);
        HuntState mine = state(player);
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            HuntState s = state(other);
            if (s.hasActiveHunt() && key.equals(partyKey(other))
                    && java.util.Objects.equals(s.getActiveHunt(), mine.getActiveHunt())) {
                out.add(other);
            }
        }
        return out;
    }

    /** Hunts other players could join — for the board's join section. */
    public static List<String> joinableHunts(ServerPlayer player) {
        // Only players who host their hunt (no party host of their own) and are not yet concluding
        // are offered. Each entry is encoded as "uuid|name|huntId" for the board to split.
        List<String> out = new ArrayList<>();
        for (ServerPlayer other : player.server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            HuntState s = state(other);
            if (s.hasActiveHunt() && !s.isConcluding() && s.getPartyHost() == null) {
                out.add(other.getUUID() + "|" + other.getName().getString()
                        + "|" + s.getActiveHunt());
            }
        }
        return out;
    }

    /** Joins another player's active hunt as a party member. */
    public static void join(ServerPlayer joiner, java.util.UUID hostId) {
        // The guard order matters: the joiner must be idle, the host must be online with a known
        // active hunt that is neither concluding nor itself a membership, and the joiner must meet
        // the rank requirement. Any failure sends a red message and leaves both states untouched.
        HuntState mine = state(joiner);
        if (mine.hasActiveHunt()) {
            joiner.sendSystemMessage(Component.translatable("hunt.wildhunt.already_active")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        ServerPlayer host = joiner.server.getPlayerList().getPlayer(hostId);
        HuntState hs = host == null ? null : state(host);
        HuntDefinition def = hs != null && hs.hasActiveHunt()
                ? HuntManager.INSTANCE.get(hs.getActiveHunt()) : null;
        if (host == null || hs == null || def == null || hs.isConcluding()
                || hs.getPartyHost() != null) {
            joiner.sendSystemMessage(Component.translatable("hunt.wildhunt.join_no_host")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (mine.getRank() < def.rankRequired()) {
            joiner.sendSystemMessage(Component.translatable(
                    "hunt.wildhunt.rank_too_low", def.rankRequired())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // The joiner's state is filled from the host's state along with the host id and track
        // count. The joiner's own return point is then recorded so they go home to where they
        // stood, not to the host's origin.
        mine.joinFrom(hs, hostId, def.tracks());
        mine.setReturnPoint(joiner.level().dimension().location().toString(),
                joiner.blockPosition().asLong(), joiner.getYRot());
        giveOrDrop(joiner, new ItemStack(ModItems.HUNTER_COMPASS.get()));
        // If the host's locale is already built, the joiner is teleported straight to camp.
        // Otherwise, while a locale slot is assigned, they only see the preparing message, and
        // onLocaleReady later sends them in because it matches on locale index.
        ServerLevel grounds = HuntingGrounds.level(joiner.server, mine.getLocaleTime());
        if (grounds != null && mine.isLocaleReady()) {
            enterGrounds(joiner, mine, grounds);
        } else if (mine.getLocaleIndex() >= 0) {
            joiner.sendSystemMessage(Component.translatable("hunt.wildhunt.preparing")
                    .withStyle(ChatFormatting.GRAY));
        }
        joiner.sendSystemMessage(Component.translatable("hunt.wildhunt.joined",
                host.getName(), Component.translatable(def.nameKey()))
                .withStyle(ChatFormatting.GOLD));
        for (ServerPlayer member : party(host)) {
            if (member != joiner) {
                member.sendSystemMessage(Component.translatable(
                        "hunt.wildhunt.member_joined", joiner.getName())
                        .withStyle(ChatFormatting.AQUA));
            }
        }
        joiner.level().playSound(null, joiner.blockPosition(),
                SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.NEUTRAL, 1f, 1f);
        // A monster that is already alive is rescaled to the party size counted after the join.
        // For example, a host alone at 1 going to 2 adds one 55% health step while keeping the
        // current health fraction.
        if (mine.isMonsterSpawned() && mine.getMonsterId() != null && grounds != null
                && grounds.getEntity(mine.getMonsterId())
                instanceof net.minecraft.world.entity.Mob mob) {
            scaleForParty(mob, party(host).size());
        }
        sync(joiner);
        // Every member, the joiner included, is resynced so their HUD reflects the new party.
        for (ServerPlayer member : party(host)) sync(member);
    }

    /**
     * Ticks before a scheduled trip home, 200 ticks being ten seconds at the normal 20 ticks per
     * second. The returning message divides by 20 and shows 10.
     */
    public static final int RETURN_DELAY = 200;

    /**
     * A hired hunter fell. Its owner is told by the hunter itself; the rest of the owner's hunting
     * party hears it here.
     */
    public static void onFollowerDown(ServerPlayer owner, com.zenvoza.wildhunt.entity.npc.HunterNpcEntity.Kind kind) {
        // The owner is skipped here because the hunter entity itself informs its owner.
        for (ServerPlayer member : party(owner)) {
            if (member != owner) member.sendSystemMessage(Component.translatable("hunt.wildhunt.follower_down",
                    owner.getName(), Component.translatable("entity.wildhunt.hunter." + kind.id)).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * A hunter died during their hunt. Carts are shared — each death
     * advances the whole party's count, and the respawn is moved to
     * the hunt's camp. At the cart limit the hunt fails for everyone.
     */
    public static void onPlayerDied(ServerPlayer player) {
        // Deaths outside an active hunt, or during the carving window, neither snapshot the
        // inventory nor cost a cart.
        HuntState s = state(player);
        if (!s.hasActiveHunt() || s.isConcluding()) return;
        // Snapshot the whole inventory; restored in the respawn event.
        java.util.List<ItemStack> kept = new java.util.ArrayList<>();
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Every slot is copied, so later changes to the live inventory do not alter the snapshot.
        for (int i = 0; i < inv.getContainerSize(); i++) kept.add(inv.getItem(i).copy());
        // One snapshot per player, so a later death replaces an earlier one. It is kept in the hunt
        // state, which is saved with the player, so a restart before the respawn loses nothing.
        s.setDeathInventory(kept);
        ServerLevel level = player.serverLevel();
        BlockPos lair = s.getLair();
        if (lair != null) {
            // Save the original respawn once per hunt, then respawn
            // the hunter at the camp.
            if (!s.isRespawnSaved()) {
                // The pre-hunt respawn is captured only once per hunt, so repeated deaths never
                // overwrite it with the camp respawn set below. A missing respawn position is
                // stored as 0.
                s.saveRespawn(player.getRespawnDimension().location().toString(),
                        player.getRespawnPosition() == null
                                ? 0L : player.getRespawnPosition().asLong(),
                        player.getRespawnAngle(), player.isRespawnForced());
            }
            // The camp respawn requires both a camp and an allocated locale, since the locale time
            // supplies the dimension. It sits three blocks east of the camp, facing -90 yaw, and
            // is forced.
            if (s.getCamp() != null && s.getLocaleIndex() >= 0) {
                player.setRespawnPosition(s.getLocaleTime().dimension,
                        s.getCamp().offset(3, 0, 0), -90f, true, false);
            } else {
                // No camp: respawn beside the lair.
                BlockPos camp = level.getHeightmapPos(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        lair.offset(28, 0, 0));
                // The fallback point is the surface 28 blocks east of the lair in the current
                // level.
                player.setRespawnPosition(level.dimension(), camp,
                        player.getYRot(), true, false);
            }
        }
        // One death = one cart for the whole party. The dying player's
        // own death still counts personally.
        s.addOwnCart();
        java.util.List<ServerPlayer> members = party(player);
        // The new shared count is derived from the dying player's own copy plus one and written to
        // every member. For example, with 1 stored and a death, all members go to 2 and the
        // message reads 2 of 3.
        int carts = s.getCarts() + 1;
        for (ServerPlayer member : members) {
            state(member).setCarts(carts);
            member.sendSystemMessage(Component.translatable(
                    "hunt.wildhunt.carted", player.getName(), carts, MAX_CARTS)
                    .withStyle(carts >= MAX_CARTS
                            ? net.minecraft.ChatFormatting.DARK_RED
                            : net.minecraft.ChatFormatting.RED, net.minecraft.ChatFormatting.BOLD));
        }
        level.playSound(null, player.blockPosition(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.8f, 0.5f);
        // At the limit each member is failed individually. Siege hunts route to the siege attempt
        // end instead. Members whose hunt already cleared, or whose definition is unknown, are
        // skipped.
        if (carts >= MAX_CARTS) {
            HuntDefinition def = HuntManager.INSTANCE.get(s.getActiveHunt());
            for (ServerPlayer member : members) {
                HuntState ms = state(member);
                if (def == null || !ms.hasActiveHunt()) continue;
                member.sendSystemMessage(Component.translatable(
                        "hunt.wildhunt.failed_carts", Component.translatable(def.nameKey()))
                        .withStyle(net.minecraft.ChatFormatting.RED, net.minecraft.ChatFormatting.BOLD));
                if (def.siege()) {
                    com.zenvoza.wildhunt.siege.SiegeService.attemptOver(member, ms, def);
                } else {
                    fail(member, ms, def);
                }
            }
        } else {
            for (ServerPlayer member : members) sync(member);
        }
    }

    /** Whether a death right now keeps the inventory (an active, unconcluded hunt). */
    public static boolean keepsInventory(ServerPlayer player) {
        // Inventory is kept only for an active hunt that has not entered its carving window.
        HuntState s = state(player);
        return s.hasActiveHunt() && !s.isConcluding();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs the hunt tick after every server-side player tick. Client-side players are ignored.
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    /**
     * A hunter's death is counted; a monster's death concludes the hunts on it. Whether the
     * inventory is kept is asked before the death is counted, since a last cart ends the hunt. The
     * snapshot is then taken again, so that it holds what the end of the hunt paid or took, and
     * comes back on respawn, so nothing drops.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The decision is taken before onPlayerDied, because a third cart runs fail and clears
            // the hunt, after which keepsInventory would report false.
            boolean keep = keepsInventory(player);
            onPlayerDied(player);
            if (keep) {
                java.util.List<ItemStack> kept = state(player).getDeathInventory();
                // Each snapshot slot is overwritten with the live slot. This captures anything the
                // hunt's end removed, such as the compass, or paid out. Clearing the inventory
                // afterwards leaves nothing for the death to drop.
                for (int i = 0; i < kept.size(); i++) kept.set(i, player.getInventory().getItem(i).copy());
                player.getInventory().clearContent();
            }
        } else if (event.getEntity().level() instanceof ServerLevel level) {
            // Any non-player death in a server level is checked against every hunter's monster id.
            onEntityDied(level, event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) restoreInventory(player);
    }

    /** Refills a respawned hunter from the snapshot taken at death. */
    public static boolean restoreInventory(ServerPlayer respawned) {
        // A null snapshot means there is nothing to restore, for example after a death outside a
        // hunt.
        java.util.List<ItemStack> kept = state(respawned).getDeathInventory();
        if (kept == null) return false;
        // The snapshot is cleared before refilling, so a second respawn call finds null and does
        // nothing.
        state(respawned).setDeathInventory(null);
        net.minecraft.world.entity.player.Inventory inv = respawned.getInventory();
        // Slots are restored by index up to the shorter of the snapshot and the inventory. The
        // stored stacks are placed directly rather than copied.
        for (int i = 0; i < kept.size() && i < inv.getContainerSize(); i++) {
            inv.setItem(i, kept.get(i));
        }
        return true;
    }

    /** Puts the saved pre-hunt respawn point back. */
    public static void restoreRespawn(ServerPlayer player, HuntState s) {
        // Does nothing unless a respawn was saved, so calling it twice, or for a hunt that never
        // saved one, is harmless.
        if (!s.isRespawnSaved()) return;
        net.minecraft.resources.ResourceLocation dim = s.getRespawnDim() == null
                ? null : net.minecraft.resources.ResourceLocation.tryParse(s.getRespawnDim());
        // A missing or unparsable dimension id falls back to the overworld. A stored position of 0
        // becomes a null position, which the player treats as no respawn point.
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key = dim == null
                ? net.minecraft.world.level.Level.OVERWORLD
                : net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.DIMENSION, dim);
        BlockPos pos = s.getRespawnPos() == 0L ? null : BlockPos.of(s.getRespawnPos());
        player.setRespawnPosition(key, pos, s.getRespawnAngle(), s.isRespawnForced(), false);
        s.clearSavedRespawn();
    }

    /** Starts a hunt: plants the compass track and expedition waypoints. */
    public static void accept(ServerPlayer player, ResourceLocation huntId) {
        // Checks run in order: known hunt, no hunt already active, rank, story lock, and an
        // existing hunting-grounds level. Each failure messages the player and returns before any
        // state changes. Siege hunts are handed off entirely after these checks.
        HuntState s = state(player);
        HuntDefinition def = HuntManager.INSTANCE.get(huntId);
        if (def == null) {
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.unknown")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (s.hasActiveHunt()) {
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.already_active")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (s.getRank() < def.rankRequired()) {
            player.sendSystemMessage(Component.translatable(
                    "hunt.wildhunt.rank_too_low", def.rankRequired())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (com.zenvoza.wildhunt.story.StoryService.isHuntLocked(s, huntId)) {
            player.sendSystemMessage(Component.translatable(
                    "story.wildhunt.hunt_locked",
                    com.zenvoza.wildhunt.story.StoryService.chapterFor(huntId) + 1)
                    .withStyle(ChatFormatting.RED));
            return;
        }

        ServerLevel grounds = HuntingGrounds.level(player.server, def.time());
        if (grounds == null) {
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.grounds_missing")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (def.siege()) {
            com.zenvoza.wildhunt.siege.SiegeService.accept(player, s, def, grounds);
            return;
        }
        RandomSource random = player.getRandom();
        // Allocate a locale slot; the final camp is set by the locale
        // builder once it has finished.
        int index = HuntingGrounds.allocate(player.server);
        BlockPos origin = HuntingGrounds.origin(index);
        BlockPos camp = origin.offset(HuntingGrounds.CAMP_DX, 0, 0);
        BlockPos lair = origin.offset(HuntingGrounds.LAIR_DX, 0, 0);

        // Waypoints strung camp→lair with jitter.
        List<BlockPos> tracks = new ArrayList<>();
        // Waypoints run from 12 blocks past the camp to 40 blocks short of the lair. For 3 tracks
        // the fractions are 0.25, 0.5 and 0.75, so with startX 100 and endX 500 they land at x
        // 200, 300 and 400. Z is jittered by up to ±60 around the origin.
        int startX = camp.getX() + 12;
        int endX = lair.getX() - 40;
        for (int i = 0; i < def.tracks(); i++) {
            double f = (i + 1.0) / (def.tracks() + 1.0);
            double jitter = (random.nextDouble() - 0.5) * 120;
            // Y is stored as 0 because all range checks are horizontal and placeTrack resolves the
            // real surface height.
            tracks.add(new BlockPos(
                    (int) Math.round(startX + (endX - startX) * f),
                    0,
                    (int) Math.round(origin.getZ() + jitter)));
        }

        // Provisional deadline; reset once the locale is ready.
        long deadline = grounds.getGameTime()
                + (long) def.timeLimitMinutes() * 60L * 20L + 1200L;
        s.startHunt(huntId, deadline, lair, tracks);
        s.setLocale(index, origin, camp, def.time());
        s.setReturnPoint(player.level().dimension().location().toString(),
                player.blockPosition().asLong(), player.getYRot());

        giveOrDrop(player, new ItemStack(ModItems.HUNTER_COMPASS.get()));
        player.sendSystemMessage(Component.translatable("hunt.wildhunt.compass_given")
                .withStyle(ChatFormatting.GRAY));
        player.sendSystemMessage(Component.translatable("hunt.wildhunt.accepted",
                Component.translatable(def.nameKey())).withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.translatable("hunt.wildhunt.preparing")
                .withStyle(ChatFormatting.GRAY));
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.NEUTRAL, 1f, 1f);

        // Building is started last, after state and return point are recorded, so the readiness
        // callback finds this player by locale index.
        startLocale(player.server, grounds, index, def);
        sync(player);
        com.zenvoza.wildhunt.hub.GuildHub.onHuntAccepted(player);
    }

    /** Starts building this hunt's locale; hunters are sent in once it is ready. */
    private static void startLocale(MinecraftServer server, ServerLevel grounds,
                                    int index, HuntDefinition def) {
        // The callback captures the slot index and definition. When the builder reports its
        // result, every hunter on that index is sent in together.
        com.zenvoza.wildhunt.hunt.locale.LocaleBuilder.start(grounds, index,
                com.zenvoza.wildhunt.hunt.locale.LocaleBuilder.kindFor(def.lair()),
                def.lair(),
                result -> onLocaleReady(server, index, def, result));
    }

    /** The locale is built — send its hunters in. */
    private static void onLocaleReady(MinecraftServer server, int index, HuntDefinition def,
            com.zenvoza.wildhunt.hunt.locale.LocaleBuilder.Result result) {
        // If the grounds level is gone by the time the build finishes, no one is sent in and the
        // hunters' states stay not-ready.
        ServerLevel grounds = HuntingGrounds.level(server, def.time());
        if (grounds == null) return;
        // Locale weather by feature — ridges get a thunderstorm,
        // everything else stays clear.
        if (def.lair() == LairBuilder.Kind.RIDGE) {
            // The arguments are clear time, weather time, raining and thundering. Ridges get 48000
            // ticks of thunderstorm; others get 48000 ticks of clear sky.
            grounds.setWeatherParameters(0, 48000, true, true);
        } else {
            grounds.setWeatherParameters(48000, 0, false, false);
        }
        com.zenvoza.wildhunt.hunt.locale.FaunaSpawner.populate(grounds,
                HuntingGrounds.origin(index),
                com.zenvoza.wildhunt.hunt.locale.LocaleBuilder.kindFor(def.lair()),
                result.camp(), result.nest());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            HuntState s = state(player);
            // The match is by locale index only, so the host and any members who joined during the
            // build all receive the builder's nest, roam spots and camp.
            if (!s.hasActiveHunt() || s.getLocaleIndex() != index) continue;
            s.setLairBuilt(result.nest());
            s.setRoamSpots(result.roamSpots());
            s.setCamp(result.camp());
            s.setLocaleReady(true);
            // The clock starts once the locale is ready, so build time
            // doesn't count against the hunter.
            s.setDeadline(grounds.getGameTime()
                    + (long) def.timeLimitMinutes() * 60L * 20L);
            s.setStartTime(grounds.getGameTime());
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.departing")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            enterGrounds(player, s, grounds);
            sync(player);
        }
    }

    /** Teleports a hunter to the locale's camp. */
    public static void enterGrounds(ServerPlayer player, HuntState s, ServerLevel grounds) {
        // Without a camp there is nowhere to land, so the hunter stays put.
        BlockPos camp = s.getCamp();
        if (camp == null) return;
        // Arrival and respawn both use the point three blocks east of the camp at -90 yaw,
        // matching onPlayerDied and the edge check in tick.
        Vec3 at = Vec3.atBottomCenterOf(camp.offset(3, 0, 0));
        HuntingGrounds.teleport(player, grounds, at, -90f);
        if (!s.isRespawnSaved()) {
            s.saveRespawn(player.getRespawnDimension().location().toString(),
                    player.getRespawnPosition() == null ? 0L : player.getRespawnPosition().asLong(),
                    player.getRespawnAngle(), player.isRespawnForced());
        }
        // Deaths respawn at the camp.
        player.setRespawnPosition(s.getLocaleTime().dimension,
                camp.offset(3, 0, 0), -90f, true, false);
        // The arrival bearing points at the first waypoint, or at the lair when the hunt has no
        // tracks.
        Vec3 first = s.getTrackPoints().isEmpty()
                ? Vec3.atCenterOf(s.getLair())
                : Vec3.atCenterOf(s.getTrackPoints().get(0));
        player.sendSystemMessage(Component.translatable("hunt.wildhunt.arrived",
                directionName(at, first)).withStyle(ChatFormatting.GRAY));
        // Bring the hunter's companions to the camp.
        com.zenvoza.wildhunt.entity.companion.CompanionService
                .onArrival(player, Vec3.atBottomCenterOf(camp.offset(2, 0, 2)));
        grounds.playSound(null, camp, SoundEvents.CHORUS_FRUIT_TELEPORT,
                SoundSource.PLAYERS, 1f, 0.8f);
    }

    /**
     * Schedules the hunter's return home after {@code delay} ticks;
     * a delay of zero or less returns them at once.
     */
    public static void scheduleReturn(ServerPlayer player, HuntState s, int delay) {
        // Hunts without a locale slot have no trip home to schedule.
        if (s.getLocaleIndex() < 0) return;
        // The return time and locale index are stored before returning at once, because returnHome
        // reads the return locale from state.
        long at = player.serverLevel().getGameTime() + delay;
        s.scheduleReturn(at, s.getLocaleIndex());
        if (delay <= 0) {
            returnHome(player, s);
        } else {
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.returning",
                    delay / 20).withStyle(ChatFormatting.GRAY));
        }
    }

    private static void returnHome(ServerPlayer player, HuntState s) {
        MinecraftServer server = player.server;
        // Capture what we're leaving before clearing the return point.
        ServerLevel leaving = com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.isHuntingGrounds(player.level())
                ? player.serverLevel() : null;
        net.minecraft.resources.ResourceLocation dimId = s.getReturnDim() == null
                ? null : net.minecraft.resources.ResourceLocation.tryParse(s.getReturnDim());
        ServerLevel target = dimId == null ? null : server.getLevel(
                net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.DIMENSION, dimId));
        int locale = s.getReturnLocale();
        // Unknown or hunting-grounds targets fall back to the overworld.
        if (target == null || com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.isHuntingGrounds(target)) {
            target = server.overworld();
        }
        // Return to the saved point, else the world spawn.
        Vec3 at;
        // A stored position of 0 means none was recorded, so the target's world spawn is used
        // instead.
        if (s.getReturnPos() != 0L && !com.zenvoza.wildhunt.hunt.locale.HuntingGrounds
                .isHuntingGrounds(target)) {
            at = Vec3.atBottomCenterOf(net.minecraft.core.BlockPos.of(s.getReturnPos()));
        } else {
            at = Vec3.atBottomCenterOf(target.getSharedSpawnPos());
        }
        float yaw = s.getReturnYaw();
        // The return fields are cleared before the teleport, so tick sees no pending return and
        // this path runs only once.
        s.clearReturn();
        // A hunter who wandered off the locale before the delay ran out
        // keeps whatever dimension they are now in.
        if (com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.isHuntingGrounds(
                player.level())) {
            com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.teleport(player, target, at, yaw);
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.returned")
                    .withStyle(ChatFormatting.GRAY));
            target.playSound(null, net.minecraft.core.BlockPos.containing(at),
                    SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
        }
        // Release the locale's forced chunks once the last hunter of
        // it has gone home.
        ServerLevel grounds = leaving;
        // The locale's chunks stay forced while any other player in the same grounds dimension
        // stands inside this locale's index. The last one out releases them.
        if (grounds != null && locale >= 0) {
            boolean anyone = false;
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != player && other.level().dimension()
                        .equals(grounds.dimension())
                        && com.zenvoza.wildhunt.hunt.locale.HuntingGrounds
                        .indexAt(other.blockPosition()) == locale) {
                    anyone = true;
                    break;
                }
            }
            if (!anyone) {
                com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.setForced(
                        grounds, com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.origin(locale), false);
            }
        }
        sync(player);
    }

    /** Drops the active hunt mid-flight. */
    public static void abandon(ServerPlayer player) {
        HuntState s = state(player);
        // Only active hunts can be abandoned.
        if (!s.hasActiveHunt()) return;
        ServerLevel grounds = HuntingGrounds.level(player.server, s.getLocaleTime());
        boolean siege = com.zenvoza.wildhunt.siege.SiegeService.isSiegeHunt(s.getActiveHunt());
        // Non-siege monsters are removed from the grounds level, or from the player's current
        // level if the grounds are missing. A siege keeps its shared monster and is instead left
        // through SiegeService after the state is cleared.
        if (!siege) removeMonster(grounds != null ? grounds : player.serverLevel(), s.getMonsterId());
        removePlacedTracks(player.serverLevel(), s);
        takeCompass(player);
        restoreRespawn(player, s);
        // A zero delay returns the hunter at once, while the locale index and return point are
        // still set. clearHunt must therefore come after this call.
        scheduleReturn(player, s, 0);
        s.clearHunt();
        player.sendSystemMessage(Component.translatable("hunt.wildhunt.abandoned")
                .withStyle(ChatFormatting.RED));
        sync(player);
        if (siege) com.zenvoza.wildhunt.siege.SiegeService.leave(player.server);
    }

    /** A siege attempt ended: return the player home, clear the hunt and send the results. */
    public static void finishSiegeAttempt(ServerPlayer player, HuntState s, HuntResultsPayload results) {
        // Unlike complete, no rank points or loot are granted here; the results payload arrives
        // prebuilt from the siege code. It counts as a completed hunt and advances the story.
        ServerLevel level = player.serverLevel();
        removePlacedTracks(level, s);
        takeCompass(player);
        s.incrementHuntsCompleted();
        restoreRespawn(player, s);
        scheduleReturn(player, s, RETURN_DELAY);
        // The hunt id is read before clearHunt so the story service can still be told which hunt
        // finished.
        ResourceLocation huntId = s.getActiveHunt();
        s.clearHunt();
        if (huntId != null) com.zenvoza.wildhunt.story.StoryService.onHuntCompleted(player, huntId);
        sync(player);
        PacketDistributor.sendToPlayer(player, results);
    }

    // --- Per-player tick --------------------------------------------------

    /** Per-player hunt update. Drives tracking and resolution. */
    public static void tick(ServerPlayer player) {
        HuntState s = state(player);
        // Pending return fires once no hunt is active.
        if (s.hasPendingReturn() && !s.hasActiveHunt()) {
            if (player.serverLevel().getGameTime() >= s.getReturnAt()) {
                returnHome(player, s);
            }
            return;
        }
        if (!s.hasActiveHunt()) return;
        HuntDefinition def = HuntManager.INSTANCE.get(s.getActiveHunt());
        ServerLevel level = player.serverLevel();
        // A hunt whose definition vanished, for example after a data reload, is dropped silently.
        if (def == null) { s.clearHunt(); sync(player); return; }

        // Locale still building: show the progress.
        if (s.getLocaleIndex() >= 0 && !s.isLocaleReady()) {
            ServerLevel grounds = HuntingGrounds.level(player.server, s.getLocaleTime());
            // No builder running (e.g. after a restart): start it again.
            if (grounds != null && !com.zenvoza.wildhunt.hunt.locale.LocaleBuilder
                    .isRunning(s.getLocaleIndex())) {
                if (def.siege()) {
                    com.zenvoza.wildhunt.siege.SiegeService.resumeBuild(player.server,
                            def, grounds, s.getLocaleIndex());
                } else {
                    startLocale(player.server, grounds, s.getLocaleIndex(), def);
                }
            }
            // Progress goes to the action bar as a percentage. A builder progress of 0.42, for
            // example, shows 42.
            player.displayClientMessage(Component.translatable(
                    "hunt.wildhunt.preparing_progress",
                    Math.round(com.zenvoza.wildhunt.hunt.locale.LocaleBuilder
                            .progress(s.getLocaleIndex()) * 100f))
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }

        // Keep hunters inside this hunt's locale.
        if (s.getLocaleIndex() >= 0 && s.getCamp() != null) {
            ServerLevel grounds = HuntingGrounds.level(player.server, s.getLocaleTime());
            BlockPos origin = s.getLocaleOrigin();
            if (grounds != null && origin != null) {
                // A hunter in the grounds dimension is off-limits below Y 30 or more than 202
                // blocks horizontally from the locale origin. A hunter in any other dimension is
                // also pulled back unless the hunt is concluding.
                boolean there = level.dimension().equals(grounds.dimension());
                boolean off = there && (player.getY() < 30
                        || horizontalDistSqr(origin, player.blockPosition()) > 202 * 202);
                // Off the edge, fallen, or in another dimension — back to camp.
                if (off || (!there && !s.isConcluding())) {
                    HuntingGrounds.teleport(player, grounds,
                            Vec3.atBottomCenterOf(s.getCamp().offset(3, 0, 0)), -90f);
                    player.displayClientMessage(Component.translatable(
                            "hunt.wildhunt.edge").withStyle(ChatFormatting.GRAY), true);
                    // Later checks in this tick use the grounds level, since that is where the
                    // player now is.
                    level = grounds;
                }
            }
        }

        // During the carving window only the completion time is checked, so deadline, tracking and
        // monster-loss logic are suspended.
        if (s.isConcluding()) {
            if (level.getGameTime() >= s.getConcludeAt()) {
                // The captured flag was set when the conclusion began: false for a kill through
                // onEntityDied.
                complete(player, s, s.isConcludeCaptured());
            }
            return;
        }

        // The deadline is compared against the level the player is in, normally the grounds.
        if (level.getGameTime() >= s.getDeadline()) {
            if (def.siege()) {
                com.zenvoza.wildhunt.siege.SiegeService.attemptOver(player, s, def);
            } else {
                fail(player, s, def);
            }
            return;
        }

        // Siege hunts bypass tracks, lair and monster handling and are synced every tick.
        if (def.siege()) {
            com.zenvoza.wildhunt.siege.SiegeService.tick(player, s, def, level);
            sync(player);
            return;
        }

        BlockPos playerPos = player.blockPosition();

        // --- Place tracks as the hunter gets close ---
        List<BlockPos> toPlace = new ArrayList<>();
        for (BlockPos point : s.getTrackPoints()) {
            if (horizontalDistSqr(point, playerPos) <= (double) TRACK_PLACE_RANGE * TRACK_PLACE_RANGE) {
                toPlace.add(point);
            }
        }
        for (BlockPos point : toPlace) {
            BlockPos placed = placeTrack(level, point);
            if (placed != null) s.markTrackPlaced(point, placed);
        }

        // --- Build the lair structure as the hunter nears ---
        BlockPos lair = s.getLair();
        // The lair is built only while no lair is recorded as built and the hunter is within 150
        // blocks. The structure faces the nearest horizontal direction toward the player.
        if (lair != null && !s.isLairBuilt()
                && horizontalDistSqr(lair, playerPos) <= (double) LAIR_BUILD_RANGE * LAIR_BUILD_RANGE) {
            Vec3 toPlayer = player.position().subtract(Vec3.atCenterOf(lair));
            Direction facing = Direction.getNearest(toPlayer.x, 0, toPlayer.z);
            BlockPos nest = LairBuilder.build(level, lair, def.lair(), facing);
            List<BlockPos> spots = LairBuilder.roamSpots(level, nest, 3);
            s.setLairBuilt(nest);
            s.setRoamSpots(spots);
            lair = nest; // the monster spawns at its home
            // If a party member already has a live monster id, the party shares that one.
            // Otherwise this hunter spawns it, records it on every member, scales it to the party,
            // and gives a Territorial monster its nest and roam spots.
            java.util.UUID shared = partyMonster(player);
            if (shared != null) {
                // The party already spawned its target: adopt, don't dupe.
                s.setMonster(shared);
                s.setLastKnown(nest);
            } else {
                Mob monster = spawnMonster(level, def, nest);
                if (monster != null) {
                    shareMonster(player, monster.getUUID(), nest);
                    scaleForParty(monster, party(player).size());
                    if (monster instanceof Territorial t) {
                        t.setTerritory(nest, spots);
                    }
                }
            }
        }

        // --- Spawn the monster once near the lair ---
        if (lair != null && !s.isMonsterSpawned()
                && horizontalDistSqr(lair, playerPos)
                <= (double) LAIR_SPAWN_RANGE * LAIR_SPAWN_RANGE) {
            java.util.UUID shared = partyMonster(player);
            if (shared != null) {
                s.setMonster(shared);
                s.setLastKnown(lair);
            } else {
                Mob monster = spawnMonster(level, def, lair);
                if (monster != null) {
                    shareMonster(player, monster.getUUID(), lair);
                    scaleForParty(monster, party(player).size());
                    if (monster instanceof Territorial t) {
                        t.setTerritory(lair, s.getRoamSpots());
                    }
                }
            }
        }

        // --- Track the monster ---
        Entity monster = s.isMonsterSpawned() && s.getMonsterId() != null
                ? level.getEntity(s.getMonsterId()) : null;
        if (monster != null) {
            s.setLastKnown(monster.blockPosition());
            // The sighting fires once per hunt per player: a chat warning, a growl and a client
            // cinematic lasting CINEMATIC_TICKS.
            if (!s.isSighted() && monster.distanceTo(player) < NEAR_LAIR_HINT) {
                s.setSighted(true);
                player.sendSystemMessage(Component.translatable("hunt.wildhunt.monster_near",
                        monster.getDisplayName()).withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                level.playSound(null, player.blockPosition(),
                        SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3f, 0.6f);
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                        new com.zenvoza.wildhunt.network.CinematicPayload(
                                monster.getId(), CINEMATIC_TICKS));
            }
        }

        // --- Monster fled / despawned: clean up ---
        BlockPos known = s.getLastKnown() != null ? s.getLastKnown() : lair;
        // A monster counts as lost only when the hunter is within 96 blocks of where it was last
        // known and that chunk is loaded. A monster that is merely out of loaded range therefore
        // does not end the hunt.
        if (s.isMonsterSpawned() && s.getMonsterId() != null && monster == null
                && known != null
                && horizontalDistSqr(known, playerPos)
                <= (double) LAIR_SPAWN_RANGE * LAIR_SPAWN_RANGE
                && level.hasChunkAt(known)) {
            takeCompass(player);
            restoreRespawn(player, s);
            // A lost monster ends the hunt with a delayed trip home, but without rewards or a
            // failure message.
            scheduleReturn(player, s, RETURN_DELAY);
            s.clearHunt();
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.monster_lost")
                    .withStyle(ChatFormatting.RED));
        }

        sync(player);
    }

    // --- Tracks -----------------------------------------------------------

    /** A hunter interacted with a scorched track block. */
    public static void investigateTrack(ServerPlayer player, BlockPos pos) {
        HuntState s = state(player);
        // The state decides whether this block is one of the hunter's placed tracks and, if so,
        // records it as found. Anyone else's track, or any click without a hunt, gets the grey
        // message and the block stays.
        if (!s.hasActiveHunt() || !s.investigateTrack(pos)) {
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.track_not_yours")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        HuntDefinition def = HuntManager.INSTANCE.get(s.getActiveHunt());
        ServerLevel level = player.serverLevel();
        level.removeBlock(pos, false);
        level.playSound(null, pos, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 1f, 0.7f);

        Vec3 from = Vec3.atCenterOf(pos);
        // Bearing to the nearest remaining track, else to the lair.
        Vec3 next = s.getTrackPoints().isEmpty()
                ? (s.getLair() != null ? Vec3.atCenterOf(s.getLair()) : from)
                : Vec3.atCenterOf(nearest(s.getTrackPoints(), pos));
        player.sendSystemMessage(Component.translatable("hunt.wildhunt.track_found",
                s.getTracksFound(), def == null ? 0 : def.tracks(),
                directionName(from, next)).withStyle(ChatFormatting.GOLD));

        // The lair reveal fires once, on the first find that brings the count to tracksToReveal.
        // For example, with a threshold of 2, the second track found reveals it.
        if (def != null && !s.isLairRevealed() && s.getTracksFound() >= def.tracksToReveal()) {
            s.setLairRevealed(true);
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.lair_revealed")
                    .withStyle(ChatFormatting.DARK_RED));
            level.playSound(null, pos, SoundEvents.ENDER_DRAGON_AMBIENT, SoundSource.HOSTILE, 1.5f, 1f);
        }
        sync(player);
    }

    /** Scorches a track on solid-below ground near the waypoint. */
    @Nullable
    private static BlockPos placeTrack(ServerLevel level, BlockPos point) {
        // Unloaded waypoints return null, so they are retried on a later tick.
        if (!level.hasChunkAt(point)) return null;
        BlockPos surface = level.getHeightmapPos(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, point);
        BlockState below = level.getBlockState(surface.below());
        // A spot is usable when the surface block is air over a non-air, full-render solid block.
        // Otherwise up to six random points within ±4 blocks on each axis are tried, and the first
        // usable one is taken.
        if (!level.getBlockState(surface).isAir() || below.isAir()
                || !below.isSolidRender(level, surface.below())) {
            // try a few offsets for open, solid ground
            for (int i = 0; i < 6; i++) {
                BlockPos alt = level.getHeightmapPos(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        point.offset(level.random.nextInt(9) - 4, 0, level.random.nextInt(9) - 4));
                BlockState altBelow = level.getBlockState(alt.below());
                if (level.getBlockState(alt).isAir() && !altBelow.isAir()
                        && altBelow.isSolidRender(level, alt.below())) {
                    surface = alt;
                    break;
                }
            }
            // If the chosen surface block is still not air, that position is returned without
            // placing a track, and the caller still records it.
            if (!level.getBlockState(surface).isAir()) return surface; // give up gracefully
        }
        // The track is placed on the chosen surface with an ash burst, and the position is
        // returned so the caller can record where the waypoint landed.
        level.setBlockAndUpdate(surface, ModBlocks.SCORCHED_TRACK.get().defaultBlockState());
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.ASH,
                surface.getX() + 0.5, surface.getY() + 0.5, surface.getZ() + 0.5,
                20, 1.0, 0.3, 1.0, 0.02);
        return surface;
    }

    /** Removes scorched tracks still sitting in the world for this hunt. */
    public static void removePlacedTracks(ServerLevel level, HuntState s) {
        // Only positions in loaded chunks that still hold a scorched track are removed, so blocks
        // a player has since replaced are left alone.
        for (BlockPos p : s.getPlacedTracks()) {
            if (level.hasChunkAt(p) && level.getBlockState(p).is(ModBlocks.SCORCHED_TRACK.get())) {
                level.removeBlock(p, false);
            }
        }
    }

    // --- Monster ----------------------------------------------------------

    private static final ResourceLocation NIGHT_HEALTH =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "night_health");
    private static final ResourceLocation NIGHT_DAMAGE =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "night_damage");

    /**
     * Night hunts add 25% to max health and attack damage as total multipliers, then refill
     * health. A mob with 80 max health, for example, ends at 100 health.
     */
    private static void applyNight(Mob mob) {
        var health = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        var damage = mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        if (health != null) {
            health.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    NIGHT_HEALTH, 0.25,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            mob.setHealth(mob.getMaxHealth());
        }
        if (damage != null) {
            damage.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    NIGHT_DAMAGE, 0.25,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** Spawns the hunt's target creature at the lair. */
    @Nullable
    private static Mob spawnMonster(ServerLevel level, HuntDefinition def, BlockPos lair) {
        // The target entity type comes from the built-in registry. An unknown id is logged, and no
        // monster is spawned.
        var type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getOptional(def.target()).orElse(null);
        if (type == null) {
            WildHunt.LOGGER.error("Hunt {} targets unknown entity {}", def.id(), def.target());
            return null;
        }
        if (!level.hasChunkAt(lair)) return null;
        // The monster spawns at the lair if that block is air with something beneath it. Otherwise
        // it spawns one block above the surface there.
        BlockPos at = level.getBlockState(lair).isAir()
                && !level.getBlockState(lair.below()).isAir()
                ? lair
                : level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, lair).above();
        Entity entity = type.spawn(level, at, MobSpawnType.EVENT);
        if (entity instanceof Mob mob) {
            // The monster is marked persistent so it is not despawned while hunters are away from
            // it.
            mob.setPersistenceRequired();
            // Record the species as seen.
            com.zenvoza.wildhunt.capture.HabitatService.onSeen(level.getServer(), type);
            com.zenvoza.wildhunt.turf.TurfWars.onHuntMonster(level, mob, def.stars());
            if (def.time() == com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.TimeOfDay.NIGHT) {
                applyNight(mob);
            }
            return mob;
        }
        // A spawned entity that is not a Mob cannot be tracked as a target, so it is discarded.
        if (entity != null) entity.discard();
        return null;
    }

    /** A party member already has this hunt's monster spawned, if any. */
    @Nullable
    private static java.util.UUID partyMonster(ServerPlayer player) {
        // The first party member with a recorded monster id wins.
        for (ServerPlayer member : party(player)) {
            HuntState ms = state(member);
            if (ms.isMonsterSpawned() && ms.getMonsterId() != null) {
                return ms.getMonsterId();
            }
        }
        return null;
    }

    /** Mirrors monster tracking onto every party member's attachment. */
    private static void shareMonster(ServerPlayer player, java.util.UUID id, BlockPos at) {
        // Each member is synced right away so their tracking UI shows the monster without waiting
        // for their own tick.
        for (ServerPlayer member : party(player)) {
            HuntState ms = state(member);
            ms.setMonster(id);
            ms.setLastKnown(at);
            sync(member);
        }
    }

    private static void removeMonster(ServerLevel level, @Nullable java.util.UUID id) {
        if (id == null) return;
        Entity e = level.getEntity(id);
        if (e != null) e.discard();
    }

    /**
     * A monster died — every hunter targeting it enters the
     * conclusion phase.
     */
    public static void onEntityDied(ServerLevel level, Entity died) {
        java.util.UUID id = died.getUUID();
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            HuntState s = state(player);
            // Every online hunter targeting this entity, and not already concluding, starts the
            // conclusion as a kill, not a capture.
            if (s.hasActiveHunt() && !s.isConcluding() && id.equals(s.getMonsterId())) {
                beginConclusion(player, s, false);
            }
        }
    }

    /** Opens the carving window; the hunt completes when it ends. */
    private static void beginConclusion(ServerPlayer player, HuntState s, boolean captured) {
        ServerLevel level = player.serverLevel();
        // Freeze the contributions now.
        if (s.getContributions().isEmpty()) snapshotContributions(player);
        // The carving window ends CARVE_WINDOW ticks from now. The message shows it in seconds:
        // 1200 / 20 = 60.
        s.beginConclusion(level.getGameTime() + CARVE_WINDOW, captured);
        player.sendSystemMessage(Component.translatable(
                "hunt.wildhunt.conclusion",
                CARVE_WINDOW / 20).withStyle(
                ChatFormatting.GOLD, ChatFormatting.BOLD));
        level.playSound(null, player.blockPosition(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        sync(player);
    }

    /** Length of the sighting cinematic, ticks. */
    public static final int CINEMATIC_TICKS = 100;

    /** Carving window after a kill, ticks. */
    public static final int CARVE_WINDOW = 1200;

    // === Party buff ============================================================

    /**
     * Party health modifier id. Each extra hunter adds 55% max health;
     * the modifier is removed by id and re-applied as the party changes.
     */
    private static final ResourceLocation PARTY_HEALTH =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "party_health");

    /**
     * The previous party modifier is removed by id before the new one is added, so repeated calls
     * do not stack. The health fraction is kept and never drops below 1. For example, with party
     * size 3 the bonus is 1.1, and a mob at 50 of 100 becomes 105 of 210 if it has no other
     * modifiers. Party size 1 or less simply removes the modifier.
     */
    public static void scaleForParty(Mob mob, int partySize) {
        var health = mob.getAttribute(
                net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
        if (health == null) return;

        float fraction = mob.getMaxHealth() <= 0 ? 1f
                : mob.getHealth() / mob.getMaxHealth();
        health.removeModifier(PARTY_HEALTH);
        double bonus = 0.55 * Math.max(0, partySize - 1);
        if (bonus > 0) {
            health.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    PARTY_HEALTH, bonus,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        mob.setHealth(Math.max(1f, fraction * mob.getMaxHealth()));
    }

    // === Score ===============================================================

    /** Records a carve made during the conclusion window. */
    public static void recordCarve(ServerPlayer player, ItemStack stack) {
        HuntState s = state(player);
        // Carves only count during the conclusion window.
        if (s.isConcluding()) s.recordCarve(stack);
    }

    /** A monster part broke on the target. */
    public static void recordPartBreak(ServerLevel level, Entity monster, String part) {
        // A part break is recorded on every hunter whose monster matches, including those already
        // concluding.
        java.util.UUID id = monster.getUUID();
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            HuntState s = state(player);
            if (s.hasActiveHunt() && id.equals(s.getMonsterId())) s.recordPartBreak(part);
        }
    }

    /** Adds damage the hunter dealt to their hunt's monster. */
    public static void recordDamage(ServerPlayer player, LivingEntity target, float amount) {
        HuntState s = state(player);
        // Damage counts only before the conclusion and only against this hunter's own monster.
        if (!s.hasActiveHunt() || s.isConcluding()) return;
        if (!target.getUUID().equals(s.getMonsterId())) return;
        s.addDamage(amount);
    }

    /** Mirrors the party's contribution rows onto every member for their own results. */
    public static void snapshotContributions(ServerPlayer player) {
        // Each row is "name|rounded damage|own carts". The same list is set on every member so all
        // results screens agree.
        List<ServerPlayer> members = party(player);
        List<String> rows = new ArrayList<>();
        for (ServerPlayer member : members) {
            HuntState ms = state(member);
            rows.add(member.getName().getString() + "|"
                    + Math.round(ms.getDamageDealt()) + "|" + ms.getOwnCarts());
        }
        for (ServerPlayer member : members) {
            state(member).setContributions(rows);
        }
    }

    /**
     * A monster was captured — nearby players roll its rewards, and
     * hunters targeting it complete their hunt.
     */
    public static void onMonsterCaptured(ServerLevel level, Entity monster,
                                         @Nullable ServerPlayer capturer) {
        // A Habitable that is captive yields nothing: no habitat record, no rolls and no
        // completion.
        if (monster instanceof com.zenvoza.wildhunt.capture.Habitable h && h.isCaptive()) {
            return; // born or grown captive: no wild harvest, no rewards
        }
        java.util.UUID id = monster.getUUID();
        com.zenvoza.wildhunt.capture.HabitatService.onCaptured(
                level, monster, capturer);
        // The reward table is derived from the entity type key, so namespace:path uses
        // namespace:rewards/path.
        ResourceLocation key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(monster.getType());
        ResourceLocation table = ResourceLocation.fromNamespaceAndPath(
                key.getNamespace(), "rewards/" + key.getPath());
        // Everyone within 48 blocks rolls the rewards; the quest only its hunters.
        List<ServerPlayer> nearby = level.getEntitiesOfClass(ServerPlayer.class,
                monster.getBoundingBox().inflate(48));
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            HuntState s = state(player);
            // Matching hunters not yet concluding complete the hunt even when they are outside the
            // 48-block box. Such a hunter gets no rolls, because only nearby players roll.
            boolean hunting = s.hasActiveHunt() && !s.isConcluding()
                    && id.equals(s.getMonsterId());
            boolean near = nearby.contains(player);
            if (!hunting && !near) continue;
            // Two rolls per nearby player.
            List<ItemStack> rolled = new ArrayList<>();
            if (near) {
                // Each nearby player rolls the table twice, and the items go straight to them.
                for (int i = 0; i < 2; i++) {
                    rolled.addAll(rollTable(player, level, table));
                }
            }
            if (hunting) {
                // A hunter's rolls are also recorded as capture rewards for the results screen.
                for (ItemStack stack : rolled) s.recordCaptureReward(stack);
                if (s.getContributions().isEmpty()) snapshotContributions(player);
                // A capture completes the hunt with the capture bonus.
                complete(player, s, true);
            } else if (!rolled.isEmpty()) {
                player.sendSystemMessage(Component.translatable(
                        "capture.wildhunt.rewards").withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
    }

    /** Rolls a loot table, gives the items to the player and returns copies of them. */
    public static List<ItemStack> rollTable(ServerPlayer player, ServerLevel level,
                                            ResourceLocation tableId) {
        // An EMPTY table yields an empty list and gives nothing.
        List<ItemStack> given = new ArrayList<>();
        net.minecraft.world.level.storage.loot.LootTable table = level.getServer()
                .reloadableRegistries().getLootTable(
                        net.minecraft.resources.ResourceKey.create(
                                net.minecraft.core.registries.Registries.LOOT_TABLE, tableId));
        if (table == net.minecraft.world.level.storage.loot.LootTable.EMPTY) return given;
        // The GIFT context is filled with the player as this entity and the player's position as
        // origin.
        net.minecraft.world.level.storage.loot.LootParams params =
                new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                        .withParameter(
                                net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, player)
                        .withParameter(
                                net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, player.position())
                        .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.GIFT);
        // A copy is kept for the caller before the stack itself is handed to giveOrDrop.
        for (ItemStack stack : table.getRandomItems(params)) {
            given.add(stack.copy());
            giveOrDrop(player, stack);
        }
        return given;
    }

    // --- Resolution -------------------------------------------------------

    private static void complete(ServerPlayer player, HuntState s, boolean captured) {
        HuntDefinition def = HuntManager.INSTANCE.get(s.getActiveHunt());
        // The garden service is told before clearHunt, while the monster id is still on the state.
        com.zenvoza.wildhunt.hall.GardenService.onHuntCompleted(player.server, s.getMonsterId());
        ServerLevel level = player.serverLevel();
        removePlacedTracks(level, s);
        takeCompass(player);

        int oldRank = s.getRank();
        int oldPoints = s.getRankPoints();
        HuntResultsPayload results = null;
        if (def != null) {
            // Captures earn a quarter on top of the base points.
            int base = def.rewardRankPoints();
            // A capture adds a quarter of the base, rounded down by integer division. A base of
            // 100 gives a bonus of 25, and a base of 3 gives 0.
            int bonus = captured ? base / 4 : 0;
            s.addRankPoints(base + bonus);
            s.incrementHuntsCompleted();
            if (def.rewardCoins() > 0) {
                giveOrDrop(player, new ItemStack(ModItems.GUILD_COIN.get(), def.rewardCoins()));
            }
            // Reward box from the hunt's loot table.
            List<ItemStack> box = def.rewardLootTable() != null
                    ? rollTable(player, level, def.rewardLootTable()) : new ArrayList<>();
            // Clear time excludes the carving window.
            long elapsed = s.getStartTime() > 0
                    ? Math.max(0, level.getGameTime() - s.getStartTime()) : 0;
            if (s.isConcluding()) elapsed = Math.max(0, elapsed - CARVE_WINDOW);
            // All lists are copied before clearHunt, so the payload keeps them after the state is
            // wiped.
            results = new HuntResultsPayload(def.nameKey(), def.stars(), captured,
                    elapsed, def.timeLimitMinutes(),
                    base, bonus, def.rewardCoins(),
                    oldPoints, s.getRankPoints(), oldRank, s.getRank(),
                    s.rankStartPoints(), s.rankEndPoints(), box,
                    new ArrayList<>(s.getCaptureRewards()),
                    new ArrayList<>(s.getCarves()),
                    new ArrayList<>(s.getPartsBroken()),
                    new ArrayList<>(s.getContributions()));
        }

        // Restore the respawn and return home after a short delay.
        restoreRespawn(player, s);
        // Return is delayed by RETURN_DELAY, and tick performs it once the hunt is cleared.
        scheduleReturn(player, s, RETURN_DELAY);
        // The id is read before clearing for the story and siege calls that follow.
        ResourceLocation completedId = s.getActiveHunt();
        s.clearHunt();
        if (completedId != null) {
            com.zenvoza.wildhunt.story.StoryService.onHuntCompleted(player, completedId);
            if (com.zenvoza.wildhunt.siege.SiegeService.isSiegeHunt(completedId)) {
                com.zenvoza.wildhunt.siege.SiegeService.leave(player.server);
            }
        }

        int newRank = s.getRank();
        // A rank-up plays the level-up sound. Otherwise the challenge sound plays.
        if (newRank > oldRank) {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 1f);
        } else {
            level.playSound(null, player.blockPosition(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 1f);
        }
        sync(player);
        // Results go out before the hunter returns.
        if (results != null) PacketDistributor.sendToPlayer(player, results);
    }

    /**
     * Failure removes the monster, tracks and compass, restores the respawn, and returns the
     * hunter at once, before the state is cleared.
     */
    private static void fail(ServerPlayer player, HuntState s, HuntDefinition def) {
        ServerLevel level = player.serverLevel();
        ServerLevel grounds = HuntingGrounds.level(player.server, s.getLocaleTime());
        removeMonster(grounds != null ? grounds : level, s.getMonsterId());
        removePlacedTracks(level, s);
        takeCompass(player);
        restoreRespawn(player, s);
        scheduleReturn(player, s, 0);
        s.clearHunt();
        player.sendSystemMessage(Component.translatable("hunt.wildhunt.failed",
                Component.translatable(def.nameKey()))
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        level.playSound(null, player.blockPosition(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1f, 0.6f);
        sync(player);
    }

    public static void takeCompass(ServerPlayer player) {
        // A count of -1 removes every matching stack. Compasses in the crafting grid are included.
        player.getInventory().clearOrCountMatchingItems(
                stack -> stack.is(ModItems.HUNTER_COMPASS.get()), -1,
                player.inventoryMenu.getCraftSlots());
    }

    public static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // If the inventory does not accept the whole stack, the stack is dropped at the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    // --- Helpers ----------------------------------------------------------

    private static double horizontalDistSqr(BlockPos a, BlockPos b) {
        // Y is ignored, so waypoints stored at Y 0 compare correctly with players at any height.
        double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    private static BlockPos nearest(List<BlockPos> points, BlockPos from) {
        // The first point is only a seed, and the loop replaces it with the closest. The list must
        // not be empty, which the caller checks.
        BlockPos best = points.get(0);
        double bestD = Double.MAX_VALUE;
        for (BlockPos p : points) {
            double d = horizontalDistSqr(p, from);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /** Eight-point compass direction word from {@code from} toward {@code to}. */
    public static Component directionName(Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dz = to.z - from.z;
        // Targets less than one block away horizontally read as here.
        if (dx * dx + dz * dz < 1) {
            return Component.translatable("hunt.wildhunt.dir.here");
        }
        // Minecraft north is -Z, east is +X.
        double deg = Math.toDegrees(Math.atan2(dx, -dz));
        deg = (deg + 360) % 360;
        String[] names = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        // The angle is rounded to the nearest 45° sector, wrapping at 8, so 350° rounds to 8 and
        // maps back to n.
        int idx = (int) Math.round(deg / 45.0) % 8;
        return Component.translatable("hunt.wildhunt.dir." + names[idx]);
    }
}

package com.zenvoza.wildhunt.siege;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothEntity;
import com.zenvoza.wildhunt.hunt.HuntDefinition;
import com.zenvoza.wildhunt.hunt.HuntManager;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.hunt.LairBuilder;
import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;
import com.zenvoza.wildhunt.hunt.locale.LocaleBuilder;
import com.zenvoza.wildhunt.network.HuntResultsPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The siege of the Sovereign: a single persistent beast on a shared island, whose health and broken parts
 * carry over between attempts until it is slain, after which it rests before returning.
 */
public final class SiegeService {

    public static final float FULL_REWARD_SHARE = 0.08f;
    public static final float BOX_SHARE = 0.03f;

    private static final net.minecraft.resources.ResourceLocation SLAIN_TABLE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("wildhunt", "rewards/maegroth_slain");

    private SiegeService() {
    }

    /** Accepts an attempt: gives the compass, and deploys immediately if the island is built, else builds it. */
    public static void accept(ServerPlayer player, HuntState s, HuntDefinition def, ServerLevel grounds) {
        MinecraftServer server = player.server;
        SiegeData data = SiegeData.get(server);
        // This runs before the slain check so that a rest which has already expired ends now
        // instead of turning this player away.
        tickRespite(server, data);
        if (data.isSlain()) {
            // The rest lasts 72000 ticks (three in-game days) on the overworld clock. The day
            // count is left/24000 + 1, so 30000 ticks left shows 2 and 0 left still shows 1.
            long left = Math.max(0, data.getSlainAt() + SiegeData.RESPITE_TICKS - server.overworld().getGameTime());
            player.sendSystemMessage(Component.translatable("siege.wildhunt.resting", left / 24000 + 1)
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Allocate the shared island the first time anyone tries.
        if (data.getIslandIndex() < 0) {
            // The island is allocated once and its index is kept in SiegeData, so every later
            // attempt reuses the same island.
            data.setIslandIndex(HuntingGrounds.allocate(server));
        }
        int index = data.getIslandIndex();
        BlockPos origin = HuntingGrounds.origin(index);
        // These fall back to fixed offsets from the origin when nothing is stored yet: the camp
        // 128 blocks toward negative X and the lair 104 toward positive X.
        BlockPos camp = data.getCamp() != null ? data.getCamp() : origin.offset(-128, 0, 0);
        BlockPos lair = data.getNest() != null ? data.getNest() : origin.offset(104, 0, 0);

        // Minutes become ticks at 20 per second. For example, 30 minutes gives 36000 ticks.
        long limit = (long) def.timeLimitMinutes() * 60L * 20L;
        // This provisional deadline has 1200 extra ticks (one minute). Once the island is ready,
        // the deadline is set again to exactly the limit from that moment.
        s.startHunt(def.id(), grounds.getGameTime() + limit + 1200L, lair, java.util.List.of());
        s.setLocale(index, origin, camp, def.time());
        s.setReturnPoint(player.level().dimension().location().toString(), player.blockPosition().asLong(),
                player.getYRot());
        s.setLairRevealed(true);
        data.beginAttempt();
        HuntService.giveOrDrop(player, new ItemStack(com.zenvoza.wildhunt.registry.ModItems.HUNTER_COMPASS.get()));
        player.sendSystemMessage(Component.translatable("hunt.wildhunt.accepted",
                        Component.translatable(def.nameKey())).withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(status(server).withStyle(ChatFormatting.AQUA));
        player.level().playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.VILLAGER_WORK_CARTOGRAPHER,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.0F);

        // Both checks are needed: the built flag alone does not give a nest position to deploy to.
        if (data.isBuilt() && data.getNest() != null) {
            HuntingGrounds.setForced(grounds, origin, true);
            s.setLairBuilt(data.getNest());
            s.setCamp(camp);
            s.setLocaleReady(true);
            s.setDeadline(grounds.getGameTime() + limit);
            s.setStartTime(grounds.getGameTime());
            // Clear weather is set for 48000 ticks, with no rain or thunder.
            grounds.setWeatherParameters(48000, 0, false, false);
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.departing")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            HuntService.enterGrounds(player, s, grounds);
        } else {
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.preparing").withStyle(ChatFormatting.GRAY));
            // Start the build only if none is running; onIslandReady deploys everyone waiting on it.
            if (!LocaleBuilder.isRunning(index)) {
                LocaleBuilder.start(grounds, index, LocaleBuilder.Kind.HOLLOW, LairBuilder.Kind.CITADEL,
                        result -> onIslandReady(server, def, result));
            }
        }
        HuntService.sync(player);
        com.zenvoza.wildhunt.hub.GuildHub.onHuntAccepted(player);
    }

    /** The island is built: store it and deploy every player waiting on this shared attempt. */
    private static void onIslandReady(MinecraftServer server, HuntDefinition def,
                                      com.zenvoza.wildhunt.hunt.locale.LocaleBuilder.Result result) {
        SiegeData data = SiegeData.get(server);
        data.setIsland(result.nest(), result.camp());
        ServerLevel grounds = HuntingGrounds.level(server, def.time());
        if (grounds == null) {
            return;
        }
        grounds.setWeatherParameters(48000, 0, false, false);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            HuntState s = HuntService.state(player);
            // This only picks players on this island whose locale is not ready yet. Players
            // already deployed are skipped, so they are never sent in twice.
            if (s.hasActiveHunt() && s.getLocaleIndex() == data.getIslandIndex() && !s.isLocaleReady()) {
                s.setLairBuilt(result.nest());
                s.setCamp(result.camp());
                s.setLocaleReady(true);
                // The deadline is counted from when the island finished, not from acceptance.
                s.setDeadline(grounds.getGameTime() + (long) def.timeLimitMinutes() * 60L * 20L);
                s.setStartTime(grounds.getGameTime());
                player.sendSystemMessage(Component.translatable("hunt.wildhunt.departing")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                HuntService.enterGrounds(player, s, grounds);
                HuntService.sync(player);
            }
        }
    }

    /** Restarts the island build if none is running for this index. */
    public static void resumeBuild(MinecraftServer server, HuntDefinition def, ServerLevel grounds, int index) {
        if (com.zenvoza.wildhunt.hunt.locale.LocaleBuilder.isRunning(index)) {
            return;
        }
        com.zenvoza.wildhunt.hunt.locale.LocaleBuilder.start(grounds, index,
                com.zenvoza.wildhunt.hunt.locale.LocaleBuilder.Kind.HOLLOW, LairBuilder.Kind.CITADEL,
                result -> onIslandReady(server, def, result));
    }

    /** Ticks a siege attempt: keeps the beast present, tracks it, and announces the first sighting. */
    public static void tick(ServerPlayer player, HuntState s, HuntDefinition def, ServerLevel level) {
        MinecraftServer server = player.server;
        SiegeData data = SiegeData.get(server);
        // The grounds matching the attempt's time of day.
        ServerLevel grounds = HuntingGrounds.level(server, s.getLocaleTime());
        // Nothing happens until the island is built and the player is in the grounds level that
        // matches the attempt's time of day.
        if (grounds == null || !data.isBuilt() || data.getNest() == null || !level.dimension().equals(grounds.dimension())) {
            return;
        }
        MaegrothEntity dragon = ensureDragon(grounds, data);
        if (dragon == null) {
            return; // slain, or the lair is not loaded
        }
        // The beast gets a new UUID each time it is respawned, so the hunt's monster id is
        // refreshed to follow it.
        if (!dragon.getUUID().equals(s.getMonsterId())) {
            s.setMonster(dragon.getUUID());
        }
        s.setLastKnown(dragon.blockPosition());
        // The first sighting fires once per attempt, when the player comes within 90 blocks.
        if (!s.isSighted() && dragon.distanceTo(player) < 90) {
            s.setSighted(true);
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.monster_near",
                    dragon.getDisplayName()).withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            grounds.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL,
                    net.minecraft.sounds.SoundSource.HOSTILE, 3.0F, 0.4F);
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                    new com.zenvoza.wildhunt.network.CinematicPayload(dragon.getId(), 100));
        }
    }

    /**
     * Finds the living beast in the grounds, or spawns it at the lair with the saved health and part damage.
     * Null when the nest is unknown, the beast is slain, the lair chunk is not loaded, or spawning fails.
     */
    @org.jetbrains.annotations.Nullable
    private static MaegrothEntity ensureDragon(ServerLevel grounds, SiegeData data) {
        BlockPos nest = data.getNest();
        if (nest == null || data.isSlain()) {
            return null;
        }
        // The tracked beast first, else any living one near the nest.
        MaegrothEntity dragon = null;
        // A UUID lookup only finds an entity that is loaded in this level.
        if (data.getDragonId() != null && grounds.getEntity(data.getDragonId()) instanceof MaegrothEntity e && e.isAlive()) {
            dragon = e;
        } else {
            // The search box is the nest block grown by 120 on every side, 241 blocks across.
            // Carcasses are ignored.
            for (MaegrothEntity e : grounds.getEntitiesOfClass(MaegrothEntity.class, new AABB(nest).inflate(120))) {
                if (e.isAlive() && !e.isCarcass()) {
                    dragon = e;
                    break;
                }
            }
        }
        if (dragon == null) {
            // None found: spawn the Sovereign at the lair.
            if (!grounds.hasChunkAt(nest)) {
                return null;
            }
            // The nest itself is used only when it is air over a non-air block. Otherwise the
            // beast goes one above the top motion-blocking block, ignoring leaves.
            BlockPos perch = grounds.getBlockState(nest).isAir() && !grounds.getBlockState(nest.below()).isAir()
                    ? nest : grounds.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, nest).above();
            net.minecraft.world.entity.Entity spawned = com.zenvoza.wildhunt.registry.ModEntities.MAEGROTH.get()
                    .spawn(grounds, perch, net.minecraft.world.entity.MobSpawnType.EVENT);
            // The spawn can give null or another entity type. Anything unexpected is discarded so
            // no stray entity is left.
            if (!(spawned instanceof MaegrothEntity m)) {
                if (spawned != null) {
                    spawned.discard();
                }
                return null;
            }
            m.setPersistenceRequired();
            // A yaw of 90 faces negative X, the side where the default camp offset lies.
            m.setYRot(90);
            m.yBodyRot = 90;
            m.yHeadRot = 90;
            // A negative stored health means no wounds have been recorded yet, so the beast starts
            // at full health.
            float hp = data.getHealth() < 0 ? m.getMaxHealth() : data.getHealth();
            m.applySiegeState(hp, data.copyPartDamage(), data.getBrokenMask());
            dragon = m;
            WildHunt.LOGGER.info("Siege: the Sovereign returns at {} with {} health, parts broken {}",
                    perch, Math.round(hp), Integer.bitCount(data.getBrokenMask()));
        } else if (!dragon.isSiege()) {
            // Found but not yet carrying the siege state: apply the saved wounds.
            float hp = data.getHealth() < 0 ? dragon.getMaxHealth() : data.getHealth();
            dragon.applySiegeState(hp, data.copyPartDamage(), data.getBrokenMask());
        }
        // From here on, the tracked id always names the beast that was returned.
        if (!dragon.getUUID().equals(data.getDragonId())) {
            data.setDragonId(dragon.getUUID());
        }
        return dragon;
    }

    /** Called from the beast's hurt hook: record the wound and credit the striking hunter's damage. */
    public static void onDragonDamaged(MaegrothEntity dragon, net.minecraft.world.damagesource.DamageSource source,
                                       float amount) {
        // Client-side copies are ignored, and SiegeData is only touched on the server.
        if (!(dragon.level() instanceof ServerLevel level)) {
            return;
        }
        SiegeData data = SiegeData.get(level.getServer());
        data.record(dragon);
        if (source.getEntity() instanceof ServerPlayer player) {
            data.addDamage(player.getUUID(), player.getName().getString(), amount);
        }
    }

    /** Called when a part breaks: record the beast's state and announce it. */
    public static void onPartBroken(MaegrothEntity dragon, int part) {
        if (!(dragon.level() instanceof ServerLevel level)) {
            return;
        }
        SiegeData.get(level.getServer()).record(dragon);
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            player.sendSystemMessage(Component.translatable("siege.wildhunt.part_broken",
                            dragon.getDisplayName(),
                            Component.translatable("screen.wildhunt.results.part." + MaegrothEntity.PART_NAMES[part]))
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * The beast's per-tick duty: discard it if another tracked Sovereign is alive, otherwise record its state.
     * The campaign tracks exactly one Sovereign.
     */
    public static void onDragonTick(MaegrothEntity dragon) {
        if (!(dragon.level() instanceof ServerLevel level)) {
            return;
        }
        SiegeData data = SiegeData.get(level.getServer());
        // A beast is discarded only when a different tracked Sovereign is loaded and alive. Its
        // state is not recorded, so the tracked beast's state stays authoritative.
        if (data.getDragonId() != null && !data.getDragonId().equals(dragon.getUUID())
                && level.getEntity(data.getDragonId()) instanceof MaegrothEntity other && other.isAlive()) {
            dragon.discard();
            return;
        }
        data.record(dragon);
    }

    /** The beast falls: mark it slain, announce the leaderboard, and roll the slain table for its hunters. */
    public static void onDragonSlain(ServerLevel level, MaegrothEntity dragon) {
        MinecraftServer server = level.getServer();
        SiegeData data = SiegeData.get(server);
        // The slain time uses overworld time, the same clock that tickRespite and status compare
        // against.
        data.markSlain(server.overworld().getGameTime());
        java.util.List<String> board = data.leaderboard(3);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(Component.translatable("siege.wildhunt.slain", dragon.getDisplayName(),
                    data.getAttempts()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            for (int i = 0; i < board.size(); i++) {
                // Leaderboard rows are "name|value". The pipe is escaped because split takes a
                // regex.
                String[] row = board.get(i).split("\\|");
                player.sendSystemMessage(Component.translatable("siege.wildhunt.board_row", i + 1, row[0], row[1])
                        .withStyle(ChatFormatting.AQUA));
            }
            player.level().playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 1F, 0.8F);
            // Only a hunter whose active hunt tracks this beast gets the slain rewards.
            HuntState s = HuntService.state(player);
            // Matching on UUID means only hunters whose active hunt tracks this beast get the
            // slain table.
            if (s.hasActiveHunt() && dragon.getUUID().equals(s.getMonsterId())) {
                for (net.minecraft.world.item.ItemStack reward
                        : HuntService.rollTable(player, player.serverLevel(), SLAIN_TABLE)) {
                    s.recordCaptureReward(reward);
                }
            }
        }
    }

    /** An attempt ended: pay rank points and coins by damage share, roll the box, and show results. */
    public static void attemptOver(ServerPlayer player, HuntState s, HuntDefinition def) {
        ServerLevel level = player.serverLevel();
        MinecraftServer server = player.server;
        SiegeData data = SiegeData.get(server);
        // If nothing has been captured yet, contributions are snapshotted so the results screen
        // still lists them.
        if (s.getContributions().isEmpty()) {
            HuntService.snapshotContributions(player);
        }
        float dealt = s.getDamageDealt();
        // Rewards scale with damage dealt, paid in full at this much.
        final float rankThreshold = 2400F;
        // For example, 1200 damage gives credit 0.5, so a 400-point reward pays 200. Anything at
        // or above 2400 pays in full.
        float credit = Math.min(1F, dealt / rankThreshold);
        int oldRank = s.getRank();
        int oldPoints = s.getRankPoints();
        int rankPoints = Math.round((float) def.rewardRankPoints() * credit);
        int coins = Math.round((float) def.rewardCoins() * credit);
        s.addRankPoints(rankPoints);
        if (coins > 0) {
            HuntService.giveOrDrop(player, new ItemStack(com.zenvoza.wildhunt.registry.ModItems.GUILD_COIN.get(), coins));
        }
        // Enough damage also rolls the hunt's own reward table.
        List<ItemStack> chest = dealt >= rankThreshold * 0.375F && def.rewardLootTable() != null
                ? HuntService.rollTable(player, level, def.rewardLootTable()) : new ArrayList<>();
        // If the attempt never started, the elapsed time is reported as 0.
        long elapsed = s.getStartTime() > 0 ? Math.max(0, level.getGameTime() - s.getStartTime()) : 0;
        HuntResultsPayload results = new HuntResultsPayload(def.nameKey(), def.stars(), false, elapsed,
                def.timeLimitMinutes(), rankPoints, 0, coins, oldPoints, s.getRankPoints(),
                oldRank, s.getRank(), s.rankStartPoints(), s.rankEndPoints(), chest, new ArrayList<>(),
                new ArrayList<>(s.getCarves()), new ArrayList<>(s.getPartsBroken()), new ArrayList<>(s.getContributions()));
        // Health is shown as a share of the beast's whole health, and a negative value shows 100%.
        float hp = data.getHealth() < 0 ? 1F : data.getHealth() / wholeHealth();
        player.sendSystemMessage(Component.translatable("siege.wildhunt.attempt_over",
                Math.round(dealt), Math.round(hp * 100)).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_DEACTIVATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.6F);
        HuntService.finishSiegeAttempt(player, s, results);
        // leave removes the beast only when no player still has an active hunt on this island.
        leave(server);
    }

    /** Once no one hunts on the island, record the beast's state and remove it until the next attempt. */
    public static void leave(MinecraftServer server) {
        SiegeData data = SiegeData.get(server);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            HuntState os = HuntService.state(other);
            // A negative index means no island has been allocated, so no player can be counted as
            // on it.
            if (os.hasActiveHunt() && os.getLocaleIndex() == data.getIslandIndex() && data.getIslandIndex() >= 0) {
                return; // someone still hunts here
            }
        }
        // Check the grounds of every time of day.
        for (HuntingGrounds.TimeOfDay time : HuntingGrounds.TimeOfDay.values()) {
            ServerLevel grounds = HuntingGrounds.level(server, time);
            if (grounds == null || data.getDragonId() == null) {
                continue;
            }
            if (grounds.getEntity(data.getDragonId()) instanceof MaegrothEntity dragon
                    && dragon.isAlive() && !dragon.isCarcass()) {
                data.record(dragon);
                dragon.discard();
                // Clearing the id makes ensureDragon spawn the beast fresh at the lair, with the
                // recorded wounds.
                data.setDragonId(null); // re-summoned at the lair on the next attempt
                WildHunt.LOGGER.info("Siege: the Sovereign withdraws with {} health", Math.round(data.getHealth()));
            }
        }
    }

    /** Ends the rest after a kill: resets the beast and announces its return. */
    public static void tickRespite(MinecraftServer server, SiegeData data) {
        // The rest is only checked here, so it ends when accept or status next runs, not exactly
        // on time.
        if (data.isSlain() && server.overworld().getGameTime() >= data.getSlainAt() + SiegeData.RESPITE_TICKS) {
            data.resetBeast();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.sendSystemMessage(Component.translatable("siege.wildhunt.returned")
                        .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD));
            }
        }
    }

    public static MutableComponent status(MinecraftServer server) {
        SiegeData data = SiegeData.get(server);
        tickRespite(server, data);
        if (data.isSlain()) {
            long left = Math.max(0, data.getSlainAt() + SiegeData.RESPITE_TICKS - server.overworld().getGameTime());
            return Component.translatable("siege.wildhunt.status_slain", data.getKills(), left / 24000 + 1);
        }
        int pct = data.getHealth() < 0 ? 100 : Math.round(100 * data.getHealth() / wholeHealth());
        return Component.translatable("siege.wildhunt.status", pct,
                Integer.bitCount(data.getBrokenMask()), 11, data.getAttempts());
    }

    /** A whole beast's health: SIEGE_HEALTH as far as the max-health attribute allows, the scale its rage uses. */
    private static float wholeHealth() {
        return (float) Attributes.MAX_HEALTH.value().sanitizeValue(MaegrothEntity.SIEGE_HEALTH);
    }

    public static boolean isSiegeHunt(@Nullable net.minecraft.resources.ResourceLocation huntId) {
        // A null id, or an id with no definition, is not a siege.
        HuntDefinition def = huntId == null ? null : HuntManager.INSTANCE.get(huntId);
        return def != null && def.siege();
    }

    /** The siege status as text, or empty when no siege hunt is defined. */
    public static String statusLine(MinecraftServer server) {
        // The first siege definition found is enough to show the shared status.
        for (HuntDefinition def : HuntManager.INSTANCE.all()) {
            if (def.siege()) {
                return status(server).getString();
            }
        }
        return "";
    }

    /** Resets the beast, or the whole campaign including the island. */
    public static void reset(MinecraftServer server, boolean island) {
        SiegeData data = SiegeData.get(server);
        // leave runs first so a live beast is recorded and removed before the data is reset. If
        // someone still hunts on the island, leave does nothing.
        leave(server);
        if (island) {
            data.resetAll();
        } else {
            data.resetBeast();
        }
    }

    @Nullable
    public static java.util.UUID dragonId(MinecraftServer server) {
        return SiegeData.get(server).getDragonId();
    }

    public static Vec3 nestOf(MinecraftServer server) {
        BlockPos nest = SiegeData.get(server).getNest();
        // When the nest is unknown, this returns the world origin.
        return nest == null ? Vec3.ZERO : Vec3.atCenterOf(nest);
    }
}

/*
 * Holds one hunter's saved progress and exposes it through getters and mutators, and converts it
 * to and from NBT through INBTSerializable. Two kinds of data live side by side: long-lived
 * progress (rank points, story, deliveries, hub return, scheduled return, the kept death
 * inventory) and per-hunt fields that startHunt and clearHunt reset together. A non-null
 * activeHunt marks a hunt in progress; serializeNBT writes the per-hunt block, including any saved
 * respawn, only in that case. deserializeNBT calls clearHunt first and then reads that block back,
 * so the reset and the read must cover the same fields.
 */
package com.zenvoza.wildhunt.hunt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class HuntState implements INBTSerializable<CompoundTag> {
    /**
     * Index i holds the points needed to reach rank i + 1, so entry 0 is zero and every hunter
     * starts at rank 1; ten entries make rank 10 the top rank.
     */
    public static final int[] RANK_POINTS = {0, 150, 400, 800, 1400, 2200, 3300, 4800, 7000, 10000};

    /**
     * Grows without a cap; the rank is never stored and is always derived from this total through
     * rankFor.
     */
    private int rankPoints;
    private int huntsCompleted;
    private int storyChapter;
    private int storyStep;
    /**
     * A set, so adding a flag twice keeps one copy; it is saved as a string list, and the order of
     * that list follows the set's iteration order.
     */
    private final Set<String> storyFlags = new HashSet<>();
    @Nullable
    private CompoundTag companion;
    @Nullable
    private String hubReturnDim;
    private long hubReturnPos;
    private float hubReturnYaw;
    private final List<ResourceLocation> deliveries = new ArrayList<>();
    /**
     * Maps a delivery id to the time passed to markDeliveryDone; an id that is absent reads as -1
     * through getDeliveryDoneAt.
     */
    private final Map<ResourceLocation, Long> deliveriesDone = new HashMap<>();
    private int deliveriesCompleted;

    @Nullable
    private ResourceLocation activeHunt;
    private long deadline;
    @Nullable
    private BlockPos lair;
    /**
     * Track spots not yet placed in the world; markTrackPlaced moves each one into placedTracks,
     * and investigateTrack then removes it from there and counts it.
     */
    private final List<BlockPos> trackPoints = new ArrayList<>();
    private final List<BlockPos> placedTracks = new ArrayList<>();
    private int tracksFound;
    private boolean lairRevealed;
    private boolean lairBuilt;
    private final List<BlockPos> roamSpots = new ArrayList<>();
    @Nullable
    private BlockPos lastKnown;
    private boolean sighted;
    @Nullable
    private UUID monsterId;
    private boolean monsterSpawned;
    private long startTime;
    /**
     * Zero means the hunt is not concluding; beginConclusion sets it and isConcluding needs it
     * above zero.
     */
    private long concludeAt;
    private boolean concludeCaptured;
    private final List<ItemStack> carves = new ArrayList<>();
    private final List<ItemStack> captureRewards = new ArrayList<>();
    private final List<String> partsBroken = new ArrayList<>();
    @Nullable
    private java.util.UUID partyHost;
    private int carts;
    private float damageDealt;
    private int ownCarts;
    private final List<String> contributions = new ArrayList<>();
    /**
     * Set by saveRespawn and cleared by clearSavedRespawn; the respawn position, angle and forced
     * flag are written to NBT only while this is true.
     */
    private boolean respawnSaved;
    @Nullable
    private String respawnDim;
    private long respawnPos;
    private float respawnAngle;
    private boolean respawnForced;

    /**
     * -1 means no locale has been assigned; startHunt, clearHunt and a load without LocaleIndex
     * all put it back to -1.
     */
    private int localeIndex = -1;
    @Nullable
    private BlockPos localeOrigin;
    @Nullable
    private BlockPos camp;
    private boolean localeReady;
    /**
     * Stores the ordinal of a TimeOfDay constant rather than the constant; getLocaleTime turns it
     * back and clamps it into range.
     */
    private int localeTime;

    @Nullable
    private String returnDim;
    private long returnPos;
    private float returnYaw;
    /**
     * Zero means no return is pending; scheduleReturn stores at least 1, so a scheduled return
     * always reads as pending.
     */
    private long returnAt;
    private int returnLocale = -1;

    /** What a hunter carried at a death in a hunt, slot by slot, until the respawn gives it back. */
    @Nullable
    private List<ItemStack> deathInventory;

    public int getRankPoints() {
        return rankPoints;
    }

    public int getHuntsCompleted() {
        return huntsCompleted;
    }

    /**
     * Adds without any bound, so a negative argument lowers the total and can lower the rank.
     */
    public void addRankPoints(int points) {
        this.rankPoints += points;
    }

    public int getStoryChapter() {
        return storyChapter;
    }

    public int getStoryStep() {
        return storyStep;
    }

    public void setStoryChapter(int chapter) {
        this.storyChapter = chapter;
    }

    public void setStoryStep(int step) {
        this.storyStep = step;
    }

    public boolean hasStoryFlag(String flag) {
        return storyFlags.contains(flag);
    }

    @Nullable
    public CompoundTag getCompanion() {
        return companion;
    }

    public void setCompanion(@Nullable CompoundTag tag) {
        this.companion = tag;
    }

    @Nullable
    public List<ItemStack> getDeathInventory() {
        return deathInventory;
    }

    public void setDeathInventory(@Nullable List<ItemStack> items) {
        this.deathInventory = items;
    }

    @Nullable
    public String getHubReturnDim() {
        return hubReturnDim;
    }

    public long getHubReturnPos() {
        return hubReturnPos;
    }

    public float getHubReturnYaw() {
        return hubReturnYaw;
    }

    public void setHubReturn(String dim, long pos, float yaw) {
        this.hubReturnDim = dim;
        this.hubReturnPos = pos;
        this.hubReturnYaw = yaw;
    }

    /**
     * Leaves the yaw in place, but serializeNBT skips all three hub-return values while the
     * dimension is null, so the stale yaw is not saved.
     */
    public void clearHubReturn() {
        this.hubReturnDim = null;
        this.hubReturnPos = 0L;
    }

    public void addStoryFlag(String flag) {
        storyFlags.add(flag);
    }

    public void incrementHuntsCompleted() {
        this.huntsCompleted++;
    }

    /**
     * Returns the live list, so a caller that changes it changes this state directly.
     */
    public List<ResourceLocation> getDeliveries() {
        return deliveries;
    }

    public boolean hasDelivery(ResourceLocation id) {
        return deliveries.contains(id);
    }

    /**
     * Keeps each id at most once, in the order the ids were first added.
     */
    public void addDelivery(ResourceLocation id) {
        if (!deliveries.contains(id)) {
            deliveries.add(id);
        }
    }

    public void removeDelivery(ResourceLocation id) {
        deliveries.remove(id);
    }

    public long getDeliveryDoneAt(ResourceLocation id) {
        Long at = deliveriesDone.get(id);
        return at == null ? -1L : at;
    }

    public void markDeliveryDone(ResourceLocation id, long time) {
        deliveriesDone.put(id, time);
    }

    public int getDeliveriesCompleted() {
        return deliveriesCompleted;
    }

    public void incrementDeliveriesCompleted() {
        this.deliveriesCompleted++;
    }

    public int getRank() {
        return rankFor(rankPoints);
    }

    /**
     * Scans every threshold in ascending order and keeps the last one met, giving the highest rank
     * reached. For 450 points, 150 gives rank 2 and 400 gives rank 3, while 800 fails, so the
     * result is 3. Any value below 150, even a negative one, leaves rank 1.
     */
    public static int rankFor(int points) {
        int rank = 1;
        for (int i = 1; i < RANK_POINTS.length; i++) {
            if (points >= RANK_POINTS[i]) {
                rank = i + 1;
            }
        }
        return rank;
    }

    /**
     * The threshold of the current rank; 450 points gives rank 3 and returns RANK_POINTS[2], which
     * is 400.
     */
    public int rankStartPoints() {
        return RANK_POINTS[getRank() - 1];
    }

    /**
     * The threshold of the next rank, which sits at index rank since ranks count from 1: 450
     * points returns RANK_POINTS[3], which is 800. At rank 10 there is no next entry, so the
     * current total is returned.
     */
    public int rankEndPoints() {
        int rank = getRank();
        return rank >= RANK_POINTS.length ? rankPoints : RANK_POINTS[rank];
    }

    /**
     * 450 points needs 800 - 450 = 350 more; at the top rank the result is 0.
     */
    public int pointsToNextRank() {
        int rank = getRank();
        if (rank >= RANK_POINTS.length) {
            return 0;
        }
        return RANK_POINTS[rank] - rankPoints;
    }

    public boolean hasActiveHunt() {
        return activeHunt != null;
    }

    @Nullable
    public ResourceLocation getActiveHunt() {
        return activeHunt;
    }

    public long getDeadline() {
        return deadline;
    }

    @Nullable
    public BlockPos getLair() {
        return lair;
    }

    public List<BlockPos> getTrackPoints() {
        return trackPoints;
    }

    public List<BlockPos> getPlacedTracks() {
        return placedTracks;
    }

    public int getTracksFound() {
        return tracksFound;
    }

    public boolean isLairRevealed() {
        return lairRevealed;
    }

    @Nullable
    public UUID getMonsterId() {
        return monsterId;
    }

    public boolean isMonsterSpawned() {
        return monsterSpawned;
    }

    /**
     * Resets every per-hunt field and copies the track list into trackPoints, so later changes to
     * the passed list have no effect here. Story, rank, deliveries, the scheduled return, the
     * saved respawn and localeTime are left as they are. startTime stays 0 until setStartTime is
     * called.
     */
    public void startHunt(ResourceLocation hunt, long deadline, BlockPos lair, List<BlockPos> tracks) {
        this.activeHunt = hunt;
        this.deadline = deadline;
        this.lair = lair;
        this.trackPoints.clear();
        this.trackPoints.addAll(tracks);
        this.placedTracks.clear();
        this.tracksFound = 0;
        this.lairRevealed = false;
        this.lairBuilt = false;
        this.roamSpots.clear();
        this.lastKnown = null;
        this.sighted = false;
        this.monsterId = null;
        this.monsterSpawned = false;
        this.startTime = 0L;
        this.concludeAt = 0L;
        this.concludeCaptured = false;
        this.carves.clear();
        this.captureRewards.clear();
        this.partsBroken.clear();
        this.partyHost = null;
        this.carts = 0;
        this.damageDealt = 0f;
        this.ownCarts = 0;
        this.contributions.clear();
        this.localeIndex = -1;
        this.localeOrigin = null;
        this.camp = null;
        this.localeReady = false;
    }

    /**
     * Performs the same reset as startHunt, but with the hunt, deadline and lair set to null or
     * zero. Saved respawn data and the scheduled return are not touched here; deserializeNBT
     * relies on this method to empty the per-hunt lists before it reads.
     */
    public void clearHunt() {
        this.activeHunt = null;
        this.deadline = 0L;
        this.lair = null;
        this.trackPoints.clear();
        this.placedTracks.clear();
        this.tracksFound = 0;
        this.lairRevealed = false;
        this.lairBuilt = false;
        this.roamSpots.clear();
        this.lastKnown = null;
        this.sighted = false;
        this.monsterId = null;
        this.monsterSpawned = false;
        this.startTime = 0L;
        this.concludeAt = 0L;
        this.concludeCaptured = false;
        this.carves.clear();
        this.captureRewards.clear();
        this.partsBroken.clear();
        this.partyHost = null;
        this.carts = 0;
        this.damageDealt = 0f;
        this.ownCarts = 0;
        this.contributions.clear();
        this.localeIndex = -1;
        this.localeOrigin = null;
        this.camp = null;
        this.localeReady = false;
    }

    public float getDamageDealt() {
        return damageDealt;
    }

    public void addDamage(float amount) {
        this.damageDealt += amount;
    }

    public int getOwnCarts() {
        return ownCarts;
    }

    public void addOwnCart() {
        this.ownCarts++;
    }

    public List<String> getContributions() {
        return contributions;
    }

    public void setContributions(List<String> rows) {
        contributions.clear();
        contributions.addAll(rows);
    }

    public int getLocaleIndex() {
        return localeIndex;
    }

    @Nullable
    public BlockPos getLocaleOrigin() {
        return localeOrigin;
    }

    @Nullable
    public BlockPos getCamp() {
        return camp;
    }

    public boolean isLocaleReady() {
        return localeReady;
    }

    /**
     * Assigning a locale always marks it not ready, so setLocaleReady(true) has to follow once the
     * locale is usable.
     */
    public void setLocale(int index, BlockPos origin, BlockPos camp, com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.TimeOfDay time) {
        this.localeIndex = index;
        this.localeOrigin = origin;
        this.camp = camp;
        this.localeReady = false;
        this.localeTime = time.ordinal();
    }

    /**
     * Clamps the stored ordinal to the enum's range, so a negative stored value maps to the first
     * constant and one past the end maps to the last.
     */
    public com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.TimeOfDay getLocaleTime() {
        com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.TimeOfDay[] values = com.zenvoza.wildhunt.hunt.locale.HuntingGrounds.TimeOfDay.values();
        return values[Math.max(0, Math.min(values.length - 1, localeTime))];
    }

    public void setCamp(BlockPos camp) {
        this.camp = camp;
    }

    public void setLocaleReady(boolean ready) {
        this.localeReady = ready;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setReturnPoint(String dim, long pos, float yaw) {
        this.returnDim = dim;
        this.returnPos = pos;
        this.returnYaw = yaw;
    }

    /**
     * An at of 0 or below is raised to 1, so hasPendingReturn still reports the return as pending.
     */
    public void scheduleReturn(long at, int locale) {
        this.returnAt = Math.max(1L, at);
        this.returnLocale = locale;
    }

    public boolean hasPendingReturn() {
        return returnAt > 0L;
    }

    public long getReturnAt() {
        return returnAt;
    }

    @Nullable
    public String getReturnDim() {
        return returnDim;
    }

    public long getReturnPos() {
        return returnPos;
    }

    public float getReturnYaw() {
        return returnYaw;
    }

    public int getReturnLocale() {
        return returnLocale;
    }

    /**
     * Clears the time, dimension, position and locale, but keeps the yaw; nothing is saved for the
     * return while returnAt is 0.
     */
    public void clearReturn() {
        this.returnAt = 0L;
        this.returnDim = null;
        this.returnPos = 0L;
        this.returnLocale = -1;
    }

    /**
     * Removes the point by equality; if the point is not in the list, placedAt is still added.
     */
    public void markTrackPlaced(BlockPos point, BlockPos placedAt) {
        trackPoints.remove(point);
        placedTracks.add(placedAt);
    }

    /**
     * Takes the first placed track whose squared block distance is at most 4, then removes it so
     * each track counts once. An offset of (2,0,0) gives 4 and counts, (1,1,1) gives 3 and counts,
     * and (2,1,0) gives 5 and does not.
     */
    public boolean investigateTrack(BlockPos pos) {
        BlockPos hit = null;
        // A placed track counts if it lies within two blocks of the inspected position.
        for (BlockPos p : placedTracks) {
            if (p.distSqr(pos) <= 4.0) {
                hit = p;
                break;
            }
        }
        if (hit == null) {
            return false;
        }
        placedTracks.remove(hit);
        tracksFound++;
        return true;
    }

    public void setLairRevealed(boolean revealed) {
        this.lairRevealed = revealed;
    }

    public boolean isLairBuilt() {
        return lairBuilt;
    }

    public List<BlockPos> getRoamSpots() {
        return roamSpots;
    }

    public void setRoamSpots(List<BlockPos> spots) {
        roamSpots.clear();
        roamSpots.addAll(spots);
    }

    @Nullable
    public BlockPos getLastKnown() {
        return lastKnown;
    }

    public void setLastKnown(BlockPos pos) {
        this.lastKnown = pos;
    }

    public boolean isSighted() {
        return sighted;
    }

    public void setSighted(boolean sighted) {
        this.sighted = sighted;
    }

    /**
     * Replaces the lair position with the nest position as well as marking the lair built.
     */
    public void setLairBuilt(BlockPos nest) {
        this.lairBuilt = true;
        this.lair = nest;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    @Nullable
    public java.util.UUID getPartyHost() {
        return partyHost;
    }

    public void setPartyHost(@Nullable java.util.UUID host) {
        this.partyHost = host;
    }

    public int getCarts() {
        return carts;
    }

    public void setCarts(int carts) {
        this.carts = carts;
    }

    public boolean isRespawnSaved() {
        return respawnSaved;
    }

    @Nullable
    public String getRespawnDim() {
        return respawnDim;
    }

    public long getRespawnPos() {
        return respawnPos;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    /**
     * The dimension may be null; serializeNBT then writes the position, angle and flag without a
     * RespawnDim entry.
     */
    public void saveRespawn(@Nullable String dim, long pos, float angle, boolean forced) {
        this.respawnSaved = true;
        this.respawnDim = dim;
        this.respawnPos = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    /**
     * Only the flag and the dimension are reset; the position, angle and forced flag keep their
     * old values but are not saved while the flag is false.
     */
    public void clearSavedRespawn() {
        this.respawnSaved = false;
        this.respawnDim = null;
    }

    /**
     * Starts the host's hunt with an empty track list, then sets tracksFound to tracksTotal and
     * reveals the lair, so the joining hunter has no tracking left to do. The roam spots are
     * appended after startHunt has emptied the list, and the monster, camp and locale data are
     * copied from the host. Damage, own carts and contributions start at zero for the joiner.
     */
    public void joinFrom(HuntState host, java.util.UUID hostId, int tracksTotal) {
        startHunt(host.activeHunt, host.deadline, host.lair, java.util.List.of());
        this.tracksFound = tracksTotal;
        this.lairRevealed = true;
        this.lairBuilt = host.lairBuilt;
        this.roamSpots.addAll(host.roamSpots);
        this.lastKnown = host.lastKnown;
        this.monsterId = host.monsterId;
        this.monsterSpawned = host.monsterSpawned;
        this.startTime = host.startTime;
        this.partyHost = hostId;
        this.carts = host.carts;
        this.localeIndex = host.localeIndex;
        this.localeOrigin = host.localeOrigin;
        this.camp = host.camp;
        this.localeReady = host.localeReady;
        this.localeTime = host.localeTime;
    }

    public boolean isConcluding() {
        return activeHunt != null && concludeAt > 0L;
    }

    public long getConcludeAt() {
        return concludeAt;
    }

    public boolean isConcludeCaptured() {
        return concludeCaptured;
    }

    /**
     * isConcluding reports true only if at is above zero and a hunt is active.
     */
    public void beginConclusion(long at, boolean captured) {
        this.concludeAt = at;
        this.concludeCaptured = captured;
    }

    public List<ItemStack> getCarves() {
        return carves;
    }

    public List<ItemStack> getCaptureRewards() {
        return captureRewards;
    }

    public List<String> getPartsBroken() {
        return partsBroken;
    }

    /**
     * Stores a copy, so later changes to the caller's stack do not alter the recorded carve.
     */
    public void recordCarve(ItemStack stack) {
        carves.add(stack.copy());
    }

    public void recordCaptureReward(ItemStack stack) {
        captureRewards.add(stack.copy());
    }

    /**
     * Each part name is kept once, in the order of its first break.
     */
    public void recordPartBreak(String part) {
        if (!partsBroken.contains(part)) {
            partsBroken.add(part);
        }
    }

    /**
     * Records the monster's UUID and marks the monster spawned in the same call.
     */
    public void setMonster(UUID id) {
        this.monsterId = id;
        this.monsterSpawned = true;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("RankPoints", rankPoints);
        tag.putInt("HuntsCompleted", huntsCompleted);
        tag.putInt("StoryChapter", storyChapter);
        tag.putInt("StoryStep", storyStep);
        ListTag flags = new ListTag();
        for (String f : storyFlags) {
            flags.add(StringTag.valueOf(f));
        }
        tag.put("StoryFlags", flags);
        if (companion != null) {
            tag.put("Companion", companion.copy());
        }
        if (hubReturnDim != null) {
            tag.putString("HubReturnDim", hubReturnDim);
            tag.putLong("HubReturnPos", hubReturnPos);
            tag.putFloat("HubReturnYaw", hubReturnYaw);
        }
        if (activeHunt != null) {
            tag.putString("ActiveHunt", activeHunt.toString());
            tag.putLong("Deadline", deadline);
            if (lair != null) {
                tag.putLong("Lair", lair.asLong());
            }
            tag.put("TrackPoints", posList(trackPoints));
            tag.put("PlacedTracks", posList(placedTracks));
            tag.putInt("TracksFound", tracksFound);
            tag.putBoolean("LairRevealed", lairRevealed);
            tag.putBoolean("LairBuilt", lairBuilt);
            tag.put("RoamSpots", posList(roamSpots));
            if (lastKnown != null) {
                tag.putLong("LastKnown", lastKnown.asLong());
            }
            tag.putBoolean("Sighted", sighted);
            if (monsterId != null) {
                tag.putUUID("MonsterId", monsterId);
            }
            tag.putBoolean("MonsterSpawned", monsterSpawned);
            tag.putLong("StartTime", startTime);
            tag.putLong("ConcludeAt", concludeAt);
            tag.putBoolean("ConcludeCaptured", concludeCaptured);
            tag.put("Carves", itemList(carves, provider));
            tag.put("CaptureRewards", itemList(captureRewards, provider));
            ListTag parts = new ListTag();
            for (String p : partsBroken) {
                parts.add(StringTag.valueOf(p));
            }
            tag.put("PartsBroken", parts);
            if (partyHost != null) {
                tag.putUUID("PartyHost", partyHost);
            }
            tag.putInt("Carts", carts);
            tag.putFloat("DamageDealt", damageDealt);
            tag.putInt("OwnCarts", ownCarts);
            ListTag contrib = new ListTag();
            for (String c : contributions) {
                contrib.add(StringTag.valueOf(c));
            }
            tag.put("Contributions", contrib);
            if (respawnSaved) {
                tag.putBoolean("RespawnSaved", true);
                if (respawnDim != null) {
                    tag.putString("RespawnDim", respawnDim);
                }
                tag.putLong("RespawnPos", respawnPos);
                tag.putFloat("RespawnAngle", respawnAngle);
                tag.putBoolean("RespawnForced", respawnForced);
            }
            tag.putInt("LocaleIndex", localeIndex);
            if (localeOrigin != null) {
                tag.putLong("LocaleOrigin", localeOrigin.asLong());
            }
            if (camp != null) {
                tag.putLong("Camp", camp.asLong());
            }
            tag.putBoolean("LocaleReady", localeReady);
            tag.putInt("LocaleTime", localeTime);
        }
        if (returnAt > 0L) {
            tag.putLong("ReturnAt", returnAt);
            if (returnDim != null) {
                tag.putString("ReturnDim", returnDim);
            }
            tag.putLong("ReturnPos", returnPos);
            tag.putFloat("ReturnYaw", returnYaw);
            tag.putInt("ReturnLocale", returnLocale);
        }
        ListTag orders = new ListTag();
        for (ResourceLocation id : deliveries) {
            orders.add(StringTag.valueOf(id.toString()));
        }
        tag.put("Deliveries", orders);
        ListTag done = new ListTag();
        for (Map.Entry<ResourceLocation, Long> e : deliveriesDone.entrySet()) {
            CompoundTag d = new CompoundTag();
            d.putString("Id", e.getKey().toString());
            d.putLong("At", e.getValue());
            done.add(d);
        }
        tag.put("DeliveriesDone", done);
        tag.putInt("DeliveriesCompleted", deliveriesCompleted);
        // Empty slots are written as empty tags, so that each stack reads back into its own slot.
        if (deathInventory != null) {
            ListTag kept = new ListTag();
            for (ItemStack stack : deathInventory) kept.add(stack.isEmpty() ? new CompoundTag() : stack.save(provider));
            tag.put("DeathInventory", kept);
        }
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        this.rankPoints = tag.getInt("RankPoints");
        this.huntsCompleted = tag.getInt("HuntsCompleted");
        this.storyChapter = tag.getInt("StoryChapter");
        this.storyStep = tag.getInt("StoryStep");
        storyFlags.clear();
        ListTag flags = tag.getList("StoryFlags", 8);
        for (int i = 0; i < flags.size(); i++) {
            storyFlags.add(flags.getString(i));
        }
        this.companion = tag.contains("Companion") ? tag.getCompound("Companion").copy() : null;
        this.hubReturnDim = tag.contains("HubReturnDim") ? tag.getString("HubReturnDim") : null;
        this.hubReturnPos = tag.getLong("HubReturnPos");
        this.hubReturnYaw = tag.getFloat("HubReturnYaw");
        // Runs before the hunt block is read, so fields absent from the tag end at their reset
        // values and the per-hunt lists are refilled rather than appended to.
        clearHunt();
        if (tag.contains("ActiveHunt")) {
            // tryParse gives null for a malformed id, so the hunt stays inactive even though the
            // fields below are still read.
            this.activeHunt = ResourceLocation.tryParse(tag.getString("ActiveHunt"));
            this.deadline = tag.getLong("Deadline");
            if (tag.contains("Lair")) {
                this.lair = BlockPos.of(tag.getLong("Lair"));
            }
            readPosList(tag.getList("TrackPoints", 4), trackPoints);
            readPosList(tag.getList("PlacedTracks", 4), placedTracks);
            this.tracksFound = tag.getInt("TracksFound");
            this.lairRevealed = tag.getBoolean("LairRevealed");
            this.lairBuilt = tag.getBoolean("LairBuilt");
            readPosList(tag.getList("RoamSpots", 4), roamSpots);
            if (tag.contains("LastKnown")) {
                this.lastKnown = BlockPos.of(tag.getLong("LastKnown"));
            }
            this.sighted = tag.getBoolean("Sighted");
            if (tag.hasUUID("MonsterId")) {
                this.monsterId = tag.getUUID("MonsterId");
            }
            this.monsterSpawned = tag.getBoolean("MonsterSpawned");
            this.startTime = tag.getLong("StartTime");
            this.concludeAt = tag.getLong("ConcludeAt");
            this.concludeCaptured = tag.getBoolean("ConcludeCaptured");
            readItemList(tag.getList("Carves", 10), carves, provider);
            readItemList(tag.getList("CaptureRewards", 10), captureRewards, provider);
            ListTag parts = tag.getList("PartsBroken", 8);
            for (int i = 0; i < parts.size(); i++) {
                partsBroken.add(parts.getString(i));
            }
            if (tag.hasUUID("PartyHost")) {
                this.partyHost = tag.getUUID("PartyHost");
            }
            this.carts = tag.getInt("Carts");
            this.damageDealt = tag.getFloat("DamageDealt");
            this.ownCarts = tag.getInt("OwnCarts");
            ListTag contrib = tag.getList("Contributions", 8);
            for (int i = 0; i < contrib.size(); i++) {
                contributions.add(contrib.getString(i));
            }
            if (tag.getBoolean("RespawnSaved")) {
                this.respawnSaved = true;
                this.respawnDim = tag.contains("RespawnDim") ? tag.getString("RespawnDim") : null;
                this.respawnPos = tag.getLong("RespawnPos");
                this.respawnAngle = tag.getFloat("RespawnAngle");
                this.respawnForced = tag.getBoolean("RespawnForced");
            }
            // getInt would return 0 for a missing key, which is a valid index, so absence is
            // mapped to -1 instead.
            this.localeIndex = tag.contains("LocaleIndex") ? tag.getInt("LocaleIndex") : -1;
            if (tag.contains("LocaleOrigin")) {
                this.localeOrigin = BlockPos.of(tag.getLong("LocaleOrigin"));
            }
            if (tag.contains("Camp")) {
                this.camp = BlockPos.of(tag.getLong("Camp"));
            }
            this.localeReady = tag.getBoolean("LocaleReady");
            this.localeTime = tag.getInt("LocaleTime");
        }
        // A tag without ReturnAt reads as 0, which means no return is pending.
        this.returnAt = tag.getLong("ReturnAt");
        this.returnDim = tag.contains("ReturnDim") ? tag.getString("ReturnDim") : null;
        this.returnPos = tag.getLong("ReturnPos");
        this.returnYaw = tag.getFloat("ReturnYaw");
        this.returnLocale = tag.contains("ReturnLocale") ? tag.getInt("ReturnLocale") : -1;
        deliveries.clear();
        ListTag orders = tag.getList("Deliveries", 8);
        for (int i = 0; i < orders.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(orders.getString(i));
            if (id != null) {
                deliveries.add(id);
            }
        }
        deliveriesDone.clear();
        ListTag done = tag.getList("DeliveriesDone", 10);
        for (int i = 0; i < done.size(); i++) {
            CompoundTag d = done.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(d.getString("Id"));
            if (id != null) {
                deliveriesDone.put(id, d.getLong("At"));
            }
        }
        deliveriesCompleted = tag.getInt("DeliveriesCompleted");
        // The list is created only when the key is present; without it getList returns an empty
        // list and the loop below adds nothing. parseOptional turns each empty compound back into
        // an empty stack, so every stack keeps its slot index.
        this.deathInventory = tag.contains("DeathInventory") ? new ArrayList<>() : null;
        ListTag kept = tag.getList("DeathInventory", 10);
        for (int i = 0; i < kept.size(); i++) deathInventory.add(ItemStack.parseOptional(provider, kept.getCompound(i)));
    }

    /**
     * Leaves out empty stacks, because for carves and capture rewards only the items matter and
     * not their positions.
     */
    private static ListTag itemList(List<ItemStack> items, HolderLookup.Provider provider) {
        ListTag tag = new ListTag();
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                tag.add(stack.save(provider));
            }
        }
        return tag;
    }

    /**
     * Skips any entry that parses to an empty stack, and appends to the given list without
     * clearing it first.
     */
    private static void readItemList(ListTag tag, List<ItemStack> into, HolderLookup.Provider provider) {
        for (int i = 0; i < tag.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(provider, tag.getCompound(i));
            if (!stack.isEmpty()) {
                into.add(stack);
            }
        }
    }

    /**
     * Packs each position into a single long with asLong; readPosList reverses this with
     * BlockPos.of.
     */
    private static ListTag posList(List<BlockPos> list) {
        ListTag tag = new ListTag();
        for (BlockPos p : list) {
            tag.add(LongTag.valueOf(p.asLong()));
        }
        return tag;
    }

    /**
     * Appends to the list, so the caller must clear it first, as clearHunt does during
     * deserializeNBT; the cast holds because the lists are requested with long type 4.
     */
    private static void readPosList(ListTag tag, List<BlockPos> into) {
        for (int i = 0; i < tag.size(); i++) {
            into.add(BlockPos.of(((LongTag) tag.get(i)).getAsLong()));
        }
    }
}

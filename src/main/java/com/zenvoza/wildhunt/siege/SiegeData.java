package com.zenvoza.wildhunt.siege;

import com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The persistent soul of the Siege: the dragon's health and broken parts, the leaderboard of
 * blows, the kill counter and the recorded spawn site. Saved with the world so it survives
 * restarts.
 */
public class SiegeData extends SavedData {

    private static final String KEY = "wildhunt_siege";
    private static final SavedData.Factory<SiegeData> FACTORY =
            new SavedData.Factory<>(SiegeData::new, SiegeData::load, null);

    /** Length of the respite after a slaying, in ticks. */
    public static final long RESPITE_TICKS = 72000L; // three in-game days

    private float health = -1F;                 // values below 0 mean "never spawned"
    private final float[] partDamage = new float[11];
    private int brokenMask;
    private int attempts;
    private int kills;                          // lifetime hunts (slayings) this world
    /** True while the beast is bound below — set at the kill, cleared when the beast is reset. */
    private boolean slain;
    /** The game tick the beast was (last) bound. */
    private long slainAt;
    /**
     * Keyed by the same UUIDs as names. The two maps are filled together in addDamage and load.
     */
    private final Map<UUID, Float> damageByPlayer = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    // Where this world's west is quarrelled: the lone island the cycle drew (or -1 if none yet).
    // Once built, the nest and the camp are remembered, and the live beast's id is kept.
    private int islandIndex = -1;
    private boolean built;
    @Nullable
    private BlockPos nest;
    @Nullable
    private BlockPos camp;
    @Nullable
    private UUID dragonId;

    public static SiegeData get(MinecraftServer server) {
        // This is kept in the overworld's storage, so every dimension shares one instance per
        // server.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, KEY);
    }

    public float getHealth() {
        return health;
    }

    public boolean isUntouched() {
        // Untouched: never spawned, no part broken and no attempt begun.
        return health < 0F && brokenMask == 0 && attempts == 0;
    }

    public float[] copyPartDamage() {
        // A copy is returned, so callers cannot change the stored damage.
        return partDamage.clone();
    }

    public int getBrokenMask() {
        return brokenMask;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getKills() {
        return kills;
    }

    /** Whether the beast is currently bound below. */
    public boolean isSlain() {
        return slain;
    }

    public long getSlainAt() {
        return slainAt;
    }

    public void record(MaegrothEntity dragon) {
        this.health = dragon.getHealth();
        // Exactly 11 entries are copied, matching the save and load loops. The dragon's array must
        // hold at least 11, or arraycopy throws.
        System.arraycopy(dragon.copyPartDamage(), 0, this.partDamage, 0, 11);
        this.brokenMask = dragon.getBrokenMask();
        setDirty();
    }

    public void addDamage(UUID player, String name, float amount) {
        // Damage accumulates per player. The name is overwritten each time, so the latest one is
        // shown.
        damageByPlayer.merge(player, amount, Float::sum);
        names.put(player, name);
        setDirty();
    }

    public float damageOf(UUID player) {
        return damageByPlayer.getOrDefault(player, 0F);
    }

    /** Top contributors, highest first, as "name|damage" strings. */
    public List<String> leaderboard(int count) {
        List<Map.Entry<UUID, Float>> rows = new ArrayList<>(damageByPlayer.entrySet());
        // Sorted by damage, highest first. Ties fall in HashMap order, so equal scores may swap
        // between calls.
        rows.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < Math.min(count, rows.size()); i++) {
            // Damage is rounded for display, e.g. 12.6 shows as 13. A player with no stored name
            // shows as "?". A count of zero or less gives an empty list.
            out.add(names.getOrDefault(rows.get(i).getKey(), "?") + "|" + Math.round(rows.get(i).getValue()));
        }
        return out;
    }

    public void beginAttempt() {
        attempts++;
        setDirty();
    }

    /**
     * Mark the beast bound below at this moment: count the kill, drop its health to zero and
     * clear the dead id so the next manifest plants afresh.
     */
    public void markSlain(long gameTime) {
        this.slain = true;
        this.slainAt = gameTime;
        this.kills++;
        // Health is set to 0, not -1, so isUntouched stays false after a kill until resetBeast
        // runs.
        this.health = 0F;
        this.dragonId = null;
        setDirty();
    }

    /** Reset the beast for a fresh manifestation (the leaderboard and kills are kept). */
    public void resetBeast() {
        // The island, nest, camp, kill count and leaderboard survive this reset.
        health = -1F;
        Arrays.fill(partDamage, 0F);
        brokenMask = 0;
        attempts = 0;
        slain = false;
        slainAt = 0L;
        dragonId = null;
        setDirty();
    }

    /** Wipe everything, leaderboard included. */
    public void resetAll() {
        // This also clears the dragon id and the slain state.
        resetBeast();
        damageByPlayer.clear();
        names.clear();
        kills = 0;
        islandIndex = -1;
        built = false;
        nest = null;
        camp = null;
        setDirty();
    }

    // --- the west's home island -------------------------------------------

    public int getIslandIndex() {
        return islandIndex;
    }

    public boolean isBuilt() {
        return built;
    }

    @Nullable public BlockPos getNest() {
        return nest;
    }

    @Nullable public BlockPos getCamp() {
        return camp;
    }

    @Nullable public UUID getDragonId() {
        return dragonId;
    }

    /** Draw (or confirm) the lone island the world's quarrels are fought upon. */
    public void setIslandIndex(int index) {
        this.islandIndex = index;
        // The nest and camp keep their old values here. Only built tells whether they belong to
        // this island.
        this.built = false;
        setDirty();
    }

    /** The island is built: remember where the nest and the camp stand. */
    public void setIsland(BlockPos nest, BlockPos camp) {
        this.nest = nest;
        this.camp = camp;
        this.built = true;
        setDirty();
    }

    /** Record the live beast, or clear it. */
    public void setDragonId(@Nullable UUID id) {
        this.dragonId = id;
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putFloat("Health", health);
        for (int i = 0; i < 11; i++) {
            tag.putFloat("Part" + i, partDamage[i]);
        }
        tag.putInt("Broken", brokenMask);
        tag.putInt("Attempts", attempts);
        tag.putInt("Kills", kills);
        tag.putBoolean("Slain", slain);
        tag.putLong("SlainAt", slainAt);

        ListTag board = new ListTag();
        for (Map.Entry<UUID, Float> e : damageByPlayer.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("Id", e.getKey());
            row.putFloat("Damage", e.getValue());
            row.putString("Name", names.getOrDefault(e.getKey(), "?"));
            board.add(row);
        }
        tag.put("Board", board);

        tag.putInt("Island", islandIndex);
        tag.putBoolean("Built", built);
        // Absent positions and ids are not written, and load restores them as null.
        if (nest != null) tag.putLong("Nest", nest.asLong());
        if (camp != null) tag.putLong("Camp", camp.asLong());
        if (dragonId != null) tag.putUUID("Dragon", dragonId);
        return tag;
    }

    public static SiegeData load(CompoundTag tag, HolderLookup.Provider registries) {
        SiegeData data = new SiegeData();
        // A missing Health key loads as -1 so older saves read as never spawned. getFloat alone
        // would give 0, which markSlain uses for a slain beast.
        data.health = tag.contains("Health") ? tag.getFloat("Health") : -1F;
        for (int i = 0; i < 11; i++) {
            data.partDamage[i] = tag.getFloat("Part" + i);
        }
        data.brokenMask = tag.getInt("Broken");
        data.attempts = tag.getInt("Attempts");
        data.kills = tag.getInt("Kills");
        data.slain = tag.getBoolean("Slain");
        data.slainAt = tag.getLong("SlainAt");
        for (Tag t : tag.getList("Board", Tag.TAG_COMPOUND)) {
            CompoundTag row = (CompoundTag) t;
            // Rows without an Id are skipped, so their damage and name are dropped.
            if (row.hasUUID("Id")) {
                data.damageByPlayer.put(row.getUUID("Id"), row.getFloat("Damage"));
                data.names.put(row.getUUID("Id"), row.getString("Name"));
            }
        }
        // A missing Island key loads as -1 (none drawn). getInt alone would give 0, which is a
        // real island index.
        data.islandIndex = tag.contains("Island") ? tag.getInt("Island") : -1;
        data.built = tag.getBoolean("Built");
        data.nest = tag.contains("Nest") ? BlockPos.of(tag.getLong("Nest")) : null;
        data.camp = tag.contains("Camp") ? BlockPos.of(tag.getLong("Camp")) : null;
        data.dragonId = tag.hasUUID("Dragon") ? tag.getUUID("Dragon") : null;
        return data;
    }
}

/*
 * Persists every captured beast and the research on each species as world saved data, kept in the
 * overworld's storage. Captured and Research are plain records that each turn themselves into a
 * compound tag and back, and the ledger holds them in insertion-ordered maps keyed by UUID and by
 * species id. add and remove mark the ledger dirty themselves, but code that changes a Captured or
 * Research in place must call setDirty, or the change is not written.
 */
package com.zenvoza.wildhunt.capture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * World-level record of every captured beast and the research on each species.
 * A captured beast is stored here as data, not as an item.
 */
public final class CaptureData extends SavedData {

    /**
     * Storage key for the saved file; existing worlds find their ledger under this name, so
     * changing it starts an empty one.
     */
    private static final String NAME = "wildhunt_captures";

    /**
     * Saved by its name; on load, a missing or unknown name falls back to STORED.
     */
    public enum Status { STORED, HABITAT }

    /** One captured beast. Plain data — mutate, then mark the ledger dirty. */
    public static final class Captured {
        public UUID id;
        public ResourceLocation species;
        @Nullable public String name;
        public int tier;
        public float health, maxHealth;
        public long capturedAt;
        @Nullable public UUID capturer;
        public String capturerName = "";
        /** Saved entity snapshot. */
        public CompoundTag nbt = new CompoundTag();
        public Status status = Status.STORED;
        /** Guild Hall it lives in (HABITAT only). */
        @Nullable public ResourceLocation hallDim;
        /**
         * Written and read only together with hallDim, so it stays 0 when hallDim is null.
         */
        public long hallAnchor;
        /** Last time the beast was observed (0 = never). */
        public long lastSeen;
        /** Time the beast is fed until. */
        public long fedUntil;
        /** Habitat slot index (HABITAT only). -1 = unassigned. */
        public int slot = -1;

        /**
         * Needs a non-null dim; a null hallDim makes dim.equals fail, so a beast with no hall
         * lives nowhere.
         */
        public boolean livesAt(ResourceLocation dim, long anchor) {
            return status == Status.HABITAT && dim.equals(hallDim) && hallAnchor == anchor;
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putUUID("Id", id);
            t.putString("Species", species.toString());
            if (name != null) t.putString("Name", name);
            t.putInt("Tier", tier);
            t.putFloat("Health", health);
            t.putFloat("MaxHealth", maxHealth);
            t.putLong("CapturedAt", capturedAt);
            if (capturer != null) t.putUUID("Capturer", capturer);
            t.putString("CapturerName", capturerName);
            t.put("Entity", nbt);
            t.putString("Status", status.name());
            // HallAnchor is skipped without a hall, matching the guarded read in load.
            if (hallDim != null) { t.putString("HallDim", hallDim.toString()); t.putLong("HallAnchor", hallAnchor); }
            t.putLong("LastSeen", lastSeen);
            t.putInt("Slot", slot);
            t.putLong("FedUntil", fedUntil);
            return t;
        }

        static Captured load(CompoundTag t) {
            Captured c = new Captured();
            c.id = t.getUUID("Id");
            c.species = ResourceLocation.parse(t.getString("Species"));
            c.name = t.contains("Name") ? t.getString("Name") : null;
            c.tier = t.getInt("Tier");
            c.health = t.getFloat("Health");
            c.maxHealth = t.getFloat("MaxHealth");
            c.capturedAt = t.getLong("CapturedAt");
            c.capturer = t.hasUUID("Capturer") ? t.getUUID("Capturer") : null;
            c.capturerName = t.getString("CapturerName");
            c.nbt = t.getCompound("Entity");
            // A missing Status reads as the empty string, valueOf throws, and the beast loads as
            // STORED.
            try { c.status = Status.valueOf(t.getString("Status")); } catch (IllegalArgumentException e) { c.status = Status.STORED; }
            if (t.contains("HallDim")) { c.hallDim = ResourceLocation.parse(t.getString("HallDim")); c.hallAnchor = t.getLong("HallAnchor"); }
            c.lastSeen = t.getLong("LastSeen");
            // When the Slot key is missing, a HABITAT beast gets slot 0 and a STORED one gets -1
            // (unassigned).
            c.slot = t.contains("Slot") ? t.getInt("Slot") : (c.status == Status.HABITAT ? 0 : -1);
            c.fedUntil = t.getLong("FedUntil");
            return c;
        }
    }

    /** Research on one species. */
    public static final class Research {
        public boolean seen;
        public int progress;
        public int captures;
        public String weak = "";
        public String resist = "";

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.putBoolean("Seen", seen);
            t.putInt("Progress", progress);
            t.putInt("Captures", captures);
            t.putString("Weak", weak);
            t.putString("Resist", resist);
            return t;
        }

        static Research load(CompoundTag t) {
            Research r = new Research();
            r.seen = t.getBoolean("Seen");
            r.progress = t.getInt("Progress");
            r.captures = t.getInt("Captures");
            r.weak = t.getString("Weak");
            r.resist = t.getString("Resist");
            return r;
        }
    }

    /**
     * Insertion order means captured(), residents() and save all list beasts in the order they
     * were first added; re-adding an existing id keeps its place.
     */
    private final Map<UUID, Captured> captured = new LinkedHashMap<>();
    private final Map<ResourceLocation, Research> research = new LinkedHashMap<>();

    /** The single capture ledger, kept in the overworld's data storage. */
    public static CaptureData get(MinecraftServer server) {
        // The factory's constructor is used when no saved file exists and load otherwise; later
        // calls return the same cached instance.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(CaptureData::new, CaptureData::load), NAME);
    }

    /**
     * Live view of the map, not a snapshot; edits to the beasts in it need setDirty.
     */
    public Collection<Captured> captured() { return captured.values(); }

    @Nullable public Captured get(UUID id) { return captured.get(id); }

    /**
     * A beast with an id already present replaces the earlier entry.
     */
    public void add(Captured c) { captured.put(c.id, c); setDirty(); }

    public void remove(UUID id) { captured.remove(id); setDirty(); }

    /** Every resident of one Hall. */
    public List<Captured> residents(ResourceLocation dim, long anchor) {
        List<Captured> out = new ArrayList<>();
        // Scans every captured beast on each call, so the cost grows with the whole ledger, not
        // with one hall.
        for (Captured c : captured.values()) if (c.livesAt(dim, anchor)) out.add(c);
        return out;
    }

    public Research research(ResourceLocation species) {
        // A species seen for the first time gets an empty entry stored without setDirty, so it is
        // written only once something else marks the ledger dirty.
        return research.computeIfAbsent(species, k -> new Research());
    }

    public Map<ResourceLocation, Research> allResearch() { return research; }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Captured c : captured.values()) list.add(c.save());
        tag.put("Captured", list);
        CompoundTag r = new CompoundTag();
        // Species ids become tag keys as strings, and load parses them back.
        research.forEach((id, res) -> r.put(id.toString(), res.save()));
        tag.put("Research", r);
        return tag;
    }

    private static CaptureData load(CompoundTag tag, HolderLookup.Provider provider) {
        CaptureData d = new CaptureData();
        // A missing or wrongly typed Captured list reads as empty, giving an empty ledger.
        for (Tag t : tag.getList("Captured", Tag.TAG_COMPOUND)) {
            Captured c = Captured.load((CompoundTag) t);
            // If two entries share an id, the later one in the list wins.
            d.captured.put(c.id, c);
        }
        CompoundTag r = tag.getCompound("Research");
        for (String key : r.getAllKeys()) {
            d.research.put(ResourceLocation.parse(key), Research.load(r.getCompound(key)));
        }
        return d;
    }

    /**
     * Gives the same form of dimension id that is stored in hallDim and compared in livesAt.
     */
    public static ResourceLocation dimId(Level level) { return level.dimension().location(); }
}

package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.WildHunt;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide hall records plus the global hunt counter. They are stored once in the overworld's
 * data storage, whatever dimension a hall is in.
 */
public class GuildHallData extends SavedData {

    private static final Factory<GuildHallData> FACTORY =
            new Factory<>(GuildHallData::new, GuildHallData::load, null);
    private static final String KEY = "wildhunt_guild_halls";

    /** One hall per (dimension, anchor). */
    public static final class Hall {
        public final ResourceKey<Level> dimension;
        public final BlockPos anchor;
        public final Rotation rotation;
        /** State of each plot, keyed by plot id. */
        public final Map<String, PlotState> plots = new LinkedHashMap<>();
        /** Identity of this hall, if assigned. */
        public @Nullable UUID id;
        /** Data schema of this hall — see {@link HallMigrations}. */
        public int schema;
        /** Layout revision. */
        public int layout;
        /** Generation version; see {@link #generation()}. */
        public int generation;
        /** Bounding box of the main building. */
        public @Nullable BoundingBox mainBox;
        /** Corner the main building was placed at. */
        public @Nullable BlockPos mainCorner;
        /** Ids of plots the foundation was built with already standing. */
        public final Set<String> builtIn = new LinkedHashSet<>();
        /** A garden pass is overdue; cleared when a pass completes. */
        public boolean gardenDue;
        /** The {@code huntsCompleted} value at the last garden pass. */
        public int lastRegrowHunts;
        /** Packed positions of blocks placed by hunters. */
        public final LongOpenHashSet hunterPlaced = new LongOpenHashSet();

        Hall(ResourceKey<Level> dimension, BlockPos anchor, Rotation rotation) {
            this.dimension = dimension;
            this.anchor = anchor;
            this.rotation = rotation;
        }

        /** Per-plot state, creating an empty entry on first use. */
        public PlotState plot(HallPlot plot) {
            // This creates and keeps an entry, unlike level(), which only reads.
            return plots.computeIfAbsent(plot.id(), id -> new PlotState());
        }

        public int level(HallPlot plot) {
            PlotState state = plots.get(plot.id());
            // A plot with no entry reads as level 0, meaning nothing is built.
            return state == null ? 0 : state.level;
        }

        /** The hall's generation, or null if its version is unknown. */
        public @Nullable HallGeneration generation() {
            return HallGeneration.byVersion(generation);
        }

        /** True if the foundation was built with {@code plot}'s building already standing. */
        public boolean isBuiltIn(HallPlot plot) {
            return builtIn.contains(plot.id());
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putString("Dim", this.dimension.location().toString());
            tag.putLong("Anchor", this.anchor.asLong());
            // The rotation is saved as an ordinal. load() wraps it with floorMod, so an
            // out-of-range value still maps to a rotation; with 4 rotations, 5 becomes 1 and -1
            // becomes 3.
            tag.putInt("Rotation", this.rotation.ordinal());
            if (id != null) tag.putUUID("Id", id);
            tag.putInt("Schema", schema);
            tag.putInt("Layout", layout);
            tag.putInt("Generation", generation);
            if (mainBox != null) tag.putIntArray("MainBox", boxToInts(mainBox));
            if (mainCorner != null) tag.putLong("MainCorner", mainCorner.asLong());
            ListTag built = new ListTag();
            for (String id : builtIn) built.add(StringTag.valueOf(id));
            tag.put("BuiltIn", built);
            CompoundTag plotsTag = new CompoundTag();
            plots.forEach((id, state) -> plotsTag.put(id, state.save()));
            tag.put("Plots", plotsTag);
            tag.putBoolean("GardenDue", gardenDue);
            tag.putInt("LastRegrowHunts", lastRegrowHunts);
            // An empty set is left out. Reading an absent key gives an empty array, so load() gets
            // the same empty set back.
            if (!hunterPlaced.isEmpty()) tag.putLongArray("HunterPlaced", hunterPlaced.toLongArray());
            return tag;
        }

        static Hall load(CompoundTag tag) {
            Hall hall = new Hall(
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dim"))),
                    BlockPos.of(tag.getLong("Anchor")),
                    Rotation.values()[Math.floorMod(tag.getInt("Rotation"), Rotation.values().length)]);
            // When both are present, "Plots" takes precedence over the legacy "Levels" map.
            if (tag.contains("Plots")) {
                CompoundTag plots = tag.getCompound("Plots");
                for (String id : plots.getAllKeys()) hall.plots.put(id, PlotState.load(plots.getCompound(id)));
            } else {
                // Older saves stored only a level per plot.
                CompoundTag levels = tag.getCompound("Levels");
                for (String id : levels.getAllKeys()) {
                    PlotState state = new PlotState();
                    state.level = levels.getInt(id);
                    state.version = 1; // Legacy buildings count as version 1.
                    hall.plots.put(id, state);
                }
            }
            hall.gardenDue = tag.getBoolean("GardenDue");
            hall.lastRegrowHunts = tag.getInt("LastRegrowHunts");
            for (long hp : tag.getLongArray("HunterPlaced")) hall.hunterPlaced.add(hp);
            // Absent keys read as 0 or null.
            hall.id = tag.hasUUID("Id") ? tag.getUUID("Id") : null;
            hall.schema = tag.getInt("Schema");
            hall.layout = tag.getInt("Layout");
            hall.generation = tag.getInt("Generation");
            // An absent key or any length other than 6 leaves the box null.
            hall.mainBox = boxFromInts(tag.getIntArray("MainBox"));
            hall.mainCorner = tag.contains("MainCorner") ? BlockPos.of(tag.getLong("MainCorner")) : null;
            for (Tag built : tag.getList("BuiltIn", Tag.TAG_STRING)) hall.builtIn.add(built.getAsString());
            return hall;
        }
    }

    /** Build state and origin of one plot. */
    public static final class PlotState {
        /** Tier built here (0 = none). */
        public int level;
        /** Level being built toward. */
        public int target;
        public ConstructionState state = ConstructionState.COMPLETED;
        /** Start time of the current work. */
        public long startedAt;
        /** Version of the model this building was built with. */
        public int version;
        /** Footprint of the built building. */
        public @Nullable BoundingBox box;
        /** Why construction stopped; empty = not blocked. */
        public String blocked = "";
        /** Position of the obstruction, if known. */
        public @Nullable BlockPos blockedAt;
        /** Template this plot's construction was recorded from, if known. */
        public @Nullable PlotContent.Source source;
        /** Saved in place of a source that isn't known. */
        public static final String UNKNOWN_SOURCE = "?";
        /** The source is unknown; see {@link #UNKNOWN_SOURCE}. */
        public boolean sourceUnknown;

        /** What this plot's facility is doing. */
        public enum Status { RESERVED, UNBUILT, GENERATING, GENERATED, BLOCKED }

        /** The plot's status from its purpose and its build record. */
        public Status status(HallPlot plot) {
            // The checks run in priority order: a plot under construction reports GENERATING even
            // if it is also blocked, and BLOCKED hides its level.
            if (!plot.isFacility()) return Status.RESERVED;
            if (building()) return Status.GENERATING;
            if (!blocked.isEmpty()) return Status.BLOCKED;
            return level > 0 ? Status.GENERATED : Status.UNBUILT;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Level", level);
            tag.putInt("Target", target);
            tag.putString("State", state.name());
            tag.putLong("StartedAt", startedAt);
            tag.putInt("Version", version);
            if (box != null) tag.putIntArray("Box", boxToInts(box));
            if (source != null) {
                tag.putString("Source", source.template().toString());
                tag.putLong("SourceCorner", source.corner().asLong());
                tag.putInt("SourceRotation", source.rotation().ordinal());
            } else if (sourceUnknown) {
                tag.putString("Source", UNKNOWN_SOURCE);
            }
            if (!this.blocked.isEmpty()) {
                tag.putString("Blocked", this.blocked);
                if (this.blockedAt != null) tag.putLong("BlockedAt", this.blockedAt.asLong());
            }
            return tag;
        }

        static PlotState load(CompoundTag tag) {
            PlotState state = new PlotState();
            state.level = tag.getInt("Level");
            state.target = tag.getInt("Target");
            state.state = ConstructionState.byName(tag.getString("State"));
            state.startedAt = tag.getLong("StartedAt");
            state.version = tag.getInt("Version"); // 0 when absent.
            state.box = boxFromInts(tag.getIntArray("Box"));
            state.blocked = tag.getString("Blocked"); // "" when absent.
            state.blockedAt = tag.contains("BlockedAt") ? BlockPos.of(tag.getLong("BlockedAt")) : null;
            String source = tag.getString("Source");
            // This check comes first so the marker loads back as sourceUnknown instead of being
            // dropped as unparsable.
            if (UNKNOWN_SOURCE.equals(source)) {
                state.sourceUnknown = true;
            } else if (!source.isEmpty() && ResourceLocation.tryParse(source) != null) {
                // An unparsable id leaves the source unset rather than failing the load.
                state.source = new PlotContent.Source(
                        ResourceLocation.parse(source),
                        BlockPos.of(tag.getLong("SourceCorner")),
                        Rotation.values()[Math.floorMod(tag.getInt("SourceRotation"), Rotation.values().length)]);
            }
            return state;
        }

        public boolean building() {
            return this.state == ConstructionState.BUILDING;
        }
    }

    static int[] boxToInts(BoundingBox b) {
        // This order must match the indices read back in boxFromInts.
        return new int[]{b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()};
    }

    static @Nullable BoundingBox boxFromInts(int[] v) {
        return v.length == 6 ? new BoundingBox(v[0], v[1], v[2], v[3], v[4], v[5]) : null;
    }

    private final Map<String, Hall> halls = new LinkedHashMap<>();
    public int huntsCompleted;
    public @Nullable UUID lastCountedHunt;

    public static GuildHallData get(MinecraftServer server) {
        // The data is created empty on first access and then shared by every caller on this
        // server.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, KEY);
    }

    private static String key(ResourceKey<Level> dimension, BlockPos anchor) {
        // Example key: "minecraft:overworld@" followed by the packed anchor long. Lookups and
        // load() must build keys the same way, or halls end up duplicated.
        return dimension.location() + "@" + anchor.asLong();
    }

    public Collection<Hall> halls() {
        return halls.values();
    }

    public @Nullable Hall find(ResourceKey<Level> dimension, BlockPos anchor) {
        return halls.get(key(dimension, anchor));
    }

    public Hall getOrCreate(ResourceKey<Level> dimension, BlockPos anchor, Rotation rotation) {
        // The rotation only applies when the hall is first created; an existing hall keeps its
        // own. The data is marked dirty only on creation.
        Hall hall = halls.computeIfAbsent(key(dimension, anchor), k -> {
            setDirty();
            return new Hall(dimension, anchor, rotation);
        });
        // Migrate halls that did not come through load().
        if (!HallMigrations.migrateData(hall).isEmpty()) setDirty();
        return hall;
    }

    /**
     * The hall whose main building or a built plot contains {@code pos};
     * main buildings are checked first.
     */
    public @Nullable Hall hallContaining(ResourceKey<Level> dimension, BlockPos pos) {
        // The first pass only checks main buildings, so a main building wins over any plot box
        // that overlaps it, even a plot box belonging to a hall that comes earlier in order.
        for (Hall hall : halls.values()) {
            if (hall.dimension.equals(dimension) && hall.mainBox != null && hall.mainBox.isInside(pos)) return hall;
        }
        for (Hall hall : halls.values()) {
            if (!hall.dimension.equals(dimension)) continue;
            for (PlotState state : hall.plots.values()) {
                // Only built plots with a recorded footprint are matched.
                if (state.level > 0 && state.box != null && state.box.isInside(pos)) return hall;
            }
        }
        return null;
    }

    /** The hall, if any, whose {@code plot} building stands with {@code pos} inside. */
    public @Nullable Hall hallWithPlotAt(ServerLevel level, BlockPos pos, HallPlot plot) {
        for (Hall hall : halls.values()) {
            // Halls without this plot, or in another dimension, are skipped before the standing
            // box is computed.
            if (hall.level(plot) == 0 || !hall.dimension.equals(level.dimension())) continue;
            // Uses the footprint as it stands in the world.
            BoundingBox box = HallBuilder.standingBox(level, hall, plot);
            if (box != null && box.isInside(pos)) return hall;
        }
        return null;
    }

    private static GuildHallData load(CompoundTag tag, @Nullable HolderLookup.Provider provider) {
        GuildHallData data = new GuildHallData();
        for (Tag t : tag.getList("Halls", Tag.TAG_COMPOUND)) {
            Hall hall = Hall.load((CompoundTag) t);
            // The list is copied so that recovery changes can be appended to the migration
            // changes.
            List<String> changes = new ArrayList<>(HallMigrations.migrateData(hall));
            // Interrupted work is recovered on load.
            changes.addAll(HallMigrations.recoverInterrupted(hall));
            if (!changes.isEmpty()) {
                data.setDirty();
                WildHunt.LOGGER.info("Guild Hall {} at {} {} brought up to date: {}",
                        hall.id, hall.dimension.location(), hall.anchor, changes);
            }
            // A later entry with the same dimension and anchor replaces an earlier one.
            data.halls.put(key(hall.dimension, hall.anchor), hall);
        }
        data.huntsCompleted = tag.getInt("HuntsCompleted");
        // When the key is absent this reads as null, so the first hunt after loading is never
        // treated as a repeat.
        data.lastCountedHunt = tag.hasUUID("LastCountedHunt") ? tag.getUUID("LastCountedHunt") : null;
        return data;
    }

    /** Reads data from a tag the same way a saved file is loaded. */
    public static GuildHallData fromTag(CompoundTag tag) {
        // load() does not use the provider, so passing null is enough here.
        return load(tag, null);
    }

    /** Writes the data to a new tag. */
    public CompoundTag toTag() {
        return save(new CompoundTag(), null);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Hall hall : halls.values()) list.add(hall.save());
        tag.putInt("DataVersion", 2);
        tag.put("Halls", list);
        tag.putInt("HuntsCompleted", huntsCompleted);
        if (lastCountedHunt != null) tag.putUUID("LastCountedHunt", lastCountedHunt);
        return tag;
    }
}

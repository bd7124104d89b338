/*
 * Holds one hunt's settings as an immutable record. The server builds it from a JSON object, with
 * a default for every optional key, and it is copied to and from a network buffer. fromJson is the
 * data-pack entry point. write and read are a pair whose field order must match exactly, so a new
 * field has to be added at the same position in both.
 */
package com.zenvoza.wildhunt.hunt;

import com.google.gson.JsonObject;
import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/** A hunt definition loaded from data/&lt;ns&gt;/hunts/*.json. */
public record HuntDefinition(
        ResourceLocation id, String nameKey, String descriptionKey,
        ResourceLocation target, int rankRequired, int stars,
        int timeLimitMinutes, int distanceMin, int distanceMax,
        int tracks, int tracksToReveal,
        int rewardRankPoints, int rewardCoins, ResourceLocation rewardLootTable,
        LairBuilder.Kind lair, HuntingGrounds.TimeOfDay time, boolean siege) {

    /**
     * Every key except target has a default, so a file with only a target is accepted. A missing
     * or non-string target makes GsonHelper throw, which the loader catches and logs.
     */
    public static HuntDefinition fromJson(ResourceLocation id, JsonObject json) {
        // A missing rewards block becomes an empty object, so the reward lookups below fall back
        // to 50 rank points, 10 coins and no loot table.
        JsonObject rewards = GsonHelper.getAsJsonObject(json, "rewards", new JsonObject());
        // With no name key, id wildhunt:boar gets nameKey hunt.wildhunt.boar and descriptionKey
        // hunt.wildhunt.boar.desc. The lair string is read twice with the same default. The second
        // argument to TimeOfDay.parse is DAY when lair is "ridge" in any case, and DUSK otherwise,
        // including when lair is absent and defaults to cave.
        return new HuntDefinition(
                id,
                GsonHelper.getAsString(json, "name", "hunt." + id.getNamespace() + "." + id.getPath()),
                GsonHelper.getAsString(json, "description", "hunt." + id.getNamespace() + "." + id.getPath() + ".desc"),
                ResourceLocation.parse(GsonHelper.getAsString(json, "target")),
                GsonHelper.getAsInt(json, "rank_required", 1),
                GsonHelper.getAsInt(json, "stars", 1),
                GsonHelper.getAsInt(json, "time_limit_minutes", 50),
                GsonHelper.getAsInt(json, "distance_min", 250),
                GsonHelper.getAsInt(json, "distance_max", 400),
                GsonHelper.getAsInt(json, "tracks", 6),
                GsonHelper.getAsInt(json, "tracks_to_reveal", 3),
                GsonHelper.getAsInt(rewards, "rank_points", 50),
                GsonHelper.getAsInt(rewards, "coins", 10),
                rewards.has("loot_table") ? ResourceLocation.parse(GsonHelper.getAsString(rewards, "loot_table")) : null,
                LairBuilder.Kind.parse(GsonHelper.getAsString(json, "lair", "cave")),
                HuntingGrounds.TimeOfDay.parse(GsonHelper.getAsString(json, "time", null),
                        "ridge".equalsIgnoreCase(GsonHelper.getAsString(json, "lair", "cave"))
                                ? HuntingGrounds.TimeOfDay.DAY : HuntingGrounds.TimeOfDay.DUSK),
                GsonHelper.getAsBoolean(json, "siege", false));
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeResourceLocation(id);
        buf.writeUtf(nameKey);
        buf.writeUtf(descriptionKey);
        buf.writeResourceLocation(target);
        buf.writeVarInt(rankRequired);
        buf.writeVarInt(stars);
        buf.writeVarInt(timeLimitMinutes);
        buf.writeVarInt(distanceMin);
        buf.writeVarInt(distanceMax);
        buf.writeVarInt(tracks);
        buf.writeVarInt(tracksToReveal);
        buf.writeVarInt(rewardRankPoints);
        buf.writeVarInt(rewardCoins);
        // A presence flag goes before the optional loot table because null cannot be written as a
        // resource location. read checks the same flag before reading one.
        buf.writeBoolean(rewardLootTable != null);
        if (rewardLootTable != null) {
            buf.writeResourceLocation(rewardLootTable);
        }
        // writeEnum sends the constant's ordinal, so both sides must declare the Kind and
        // TimeOfDay constants in the same order.
        buf.writeEnum(lair);
        buf.writeEnum(time);
        buf.writeBoolean(siege);
    }

    /**
     * Reads the fields in exactly the order write emits them. Any mismatch shifts every later
     * field and corrupts the result.
     */
    public static HuntDefinition read(FriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        String name = buf.readUtf();
        String desc = buf.readUtf();
        ResourceLocation target = buf.readResourceLocation();
        int rank = buf.readVarInt();
        int stars = buf.readVarInt();
        int time = buf.readVarInt();
        int dMin = buf.readVarInt();
        int dMax = buf.readVarInt();
        int tracks = buf.readVarInt();
        int reveal = buf.readVarInt();
        int rp = buf.readVarInt();
        int coins = buf.readVarInt();
        ResourceLocation loot = buf.readBoolean() ? buf.readResourceLocation() : null;
        LairBuilder.Kind lair = buf.readEnum(LairBuilder.Kind.class);
        HuntingGrounds.TimeOfDay tod = buf.readEnum(HuntingGrounds.TimeOfDay.class);
        boolean siege = buf.readBoolean();
        return new HuntDefinition(id, name, desc, target, rank, stars, time, dMin, dMax,
                tracks, reveal, rp, coins, loot, lair, tod, siege);
    }
}

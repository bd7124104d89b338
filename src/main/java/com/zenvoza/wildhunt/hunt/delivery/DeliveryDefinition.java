/*
 * Describes one delivery order as an immutable record. It is built from datapack JSON by fromJson
 * or from a network buffer by read, and serialized by write. fromJson fills in defaults for
 * missing fields and rejects an order with no items. write and read must handle the fields in the
 * same order, because read consumes exactly what write produced.
 */
package com.zenvoza.wildhunt.hunt.delivery;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;

/**
 * One delivery order, loaded from data. The reward can optionally draw from a
 * loot table.
 *
 * <p>{@code items} is everything demanded for one fulfillment.
 */
public record DeliveryDefinition(ResourceLocation id, String nameKey, String descriptionKey,
                                 int rankRequired, List<Want> items, int rewardRankPoints,
                                 int rewardCoins, @Nullable ResourceLocation rewardLootTable,
                                 boolean repeatable, int cooldownMinutes, boolean board) {

    /** Cooldown in game ticks. */
    public long cooldownTicks() {
        // A minute is 1200 ticks at 20 ticks per second, and the long literal keeps the product
        // from overflowing int. The default of 20 minutes gives 24000 ticks.
        return cooldownMinutes * 1200L;
    }

    public static DeliveryDefinition fromJson(ResourceLocation id, JsonObject json) {
        // A missing rewards object becomes an empty one, so the defaults apply: 20 rank points, 10
        // coins and no loot table.
        JsonObject rewards = GsonHelper.getAsJsonObject(json, "rewards", new JsonObject());
        List<Want> items = new ArrayList<>();
        // The items array has no default, so a missing array throws. Each entry's count defaults
        // to 1.
        for (JsonElement e : GsonHelper.getAsJsonArray(json, "items")) {
            JsonObject o = e.getAsJsonObject();
            items.add(new Want(
                    ResourceLocation.parse(GsonHelper.getAsString(o, "item")),
                    GsonHelper.getAsInt(o, "count", 1)));
        }
        // Throws for an empty order; DeliveryManager catches the exception and skips the file.
        if (items.isEmpty()) throw new IllegalArgumentException("an order with nothing on it");
        // Missing name and description keys are derived from the id. For example, wildhunt:bread
        // gives delivery.wildhunt.bread and delivery.wildhunt.bread.desc.
        return new DeliveryDefinition(
                id,
                GsonHelper.getAsString(json, "name", "delivery." + id.getNamespace() + "." + id.getPath()),
                GsonHelper.getAsString(json, "description",
                        "delivery." + id.getNamespace() + "." + id.getPath() + ".desc"),
                GsonHelper.getAsInt(json, "rank_required", 1),
                List.copyOf(items),
                GsonHelper.getAsInt(rewards, "rank_points", 20),
                GsonHelper.getAsInt(rewards, "coins", 10),
                rewards.has("loot_table")
                        ? ResourceLocation.parse(GsonHelper.getAsString(rewards, "loot_table"))
                        : null,
                GsonHelper.getAsBoolean(json, "repeatable", true),
                GsonHelper.getAsInt(json, "cooldown_minutes", 20),
                GsonHelper.getAsBoolean(json, "board", true));
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeResourceLocation(id);
        buf.writeUtf(nameKey);
        buf.writeUtf(descriptionKey);
        buf.writeVarInt(rankRequired);
        // The item count is written before the entries, so read knows how many pairs to consume.
        buf.writeVarInt(items.size());
        for (Want w : items) {
            buf.writeResourceLocation(w.item);
            buf.writeVarInt(w.count);
        }
        buf.writeVarInt(rewardRankPoints);
        buf.writeVarInt(rewardCoins);
        // A presence flag comes before the optional loot table, and read checks it the same way to
        // decide whether a location follows.
        buf.writeBoolean(rewardLootTable != null);
        if (rewardLootTable != null) buf.writeResourceLocation(rewardLootTable);
        buf.writeBoolean(repeatable);
        buf.writeVarInt(cooldownMinutes);
        buf.writeBoolean(board);
    }

    public static DeliveryDefinition read(FriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        String name = buf.readUtf();
        String desc = buf.readUtf();
        int rank = buf.readVarInt();
        int n = buf.readVarInt();
        List<Want> items = new ArrayList<>(n);
        for (int i = 0; i < n; i++) items.add(new Want(buf.readResourceLocation(), buf.readVarInt()));
        int rp = buf.readVarInt();
        int coins = buf.readVarInt();
        ResourceLocation loot = buf.readBoolean() ? buf.readResourceLocation() : null;
        boolean repeatable = buf.readBoolean();
        int cooldown = buf.readVarInt();
        boolean board = buf.readBoolean();
        return new DeliveryDefinition(id, name, desc, rank, items, rp, coins, loot, repeatable, cooldown, board);
    }

    /**
     * Declared by hand so that the accessor carries the Nullable annotation.
     */
    public @Nullable ResourceLocation rewardLootTable() { return rewardLootTable; }

    /**
     * One requested item: its registry id and how many are needed for a single fulfillment.
     */
    public record Want(ResourceLocation item, int count) {}
}

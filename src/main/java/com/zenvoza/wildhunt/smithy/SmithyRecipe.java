/*
 * Immutable smithy recipe: output item and count, coin cost, minimum rank, ingredient list and an
 * optional sigil id. fromJson builds one from datapack JSON and fills in defaults, write and read
 * move it over the network, and resultStack makes the item that crafting hands out.
 */
package com.zenvoza.wildhunt.smithy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvoza.wildhunt.sigil.Sigils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A guild smithy recipe: ingredients + coin cost + rank gate. {@code sigil} (if set) makes the result that sigil. */
public record SmithyRecipe(ResourceLocation id, ResourceLocation result, int count, int coins,
                           int rankRequired, List<Ingredient> ingredients, @Nullable ResourceLocation sigil) {

    /**
     * Count is taken as given from JSON or the buffer, with no check for zero or negative values.
     */
    public record Ingredient(ResourceLocation item, int count) {}

    public static SmithyRecipe fromJson(ResourceLocation id, JsonObject json) {
        List<Ingredient> ings = new ArrayList<>();
        // A missing "ingredients" array yields an empty list, which makes a recipe that needs only
        // coins.
        JsonArray arr = GsonHelper.getAsJsonArray(json, "ingredients", new JsonArray());
        for (JsonElement e : arr) {
            // A non-object element throws here, and the manager then logs the recipe and skips it.
            JsonObject o = e.getAsJsonObject();
            ings.add(new Ingredient(
                    ResourceLocation.parse(GsonHelper.getAsString(o, "item")),
                    GsonHelper.getAsInt(o, "count", 1)));
        }
        // "result" has no default, so a file without it throws even if it names a sigil. Defaults
        // are count 1, coins 0 and rank 1.
        return new SmithyRecipe(id,
                ResourceLocation.parse(GsonHelper.getAsString(json, "result")),
                GsonHelper.getAsInt(json, "count", 1),
                GsonHelper.getAsInt(json, "coins", 0),
                GsonHelper.getAsInt(json, "rank_required", 1),
                ings,
                json.has("sigil") ? ResourceLocation.parse(GsonHelper.getAsString(json, "sigil")) : null);
    }

    public ItemStack resultStack() {
        // A sigil overrides result entirely; result is then only sent over the wire.
        if (sigil != null) return Sigils.stack(sigil, count);
        Item item = BuiltInRegistries.ITEM.getOptional(result).orElse(null);
        // An id not found in the item registry gives EMPTY, which makes forging stop before taking
        // anything.
        return item == null ? ItemStack.EMPTY : new ItemStack(item, count);
    }

    /**
     * Field order and encoding must match read exactly, or every later field on the client is
     * misread.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeResourceLocation(id);
        buf.writeResourceLocation(result);
        buf.writeVarInt(count);
        buf.writeVarInt(coins);
        buf.writeVarInt(rankRequired);
        // The size prefix tells read how many item and count pairs follow.
        buf.writeVarInt(ingredients.size());
        for (Ingredient i : ingredients) {
            buf.writeResourceLocation(i.item);
            buf.writeVarInt(i.count);
        }
        // A presence flag comes before the optional sigil, since a null cannot be written
        // directly.
        buf.writeBoolean(sigil != null);
        if (sigil != null) buf.writeResourceLocation(sigil);
    }

    public static SmithyRecipe read(FriendlyByteBuf buf) {
        ResourceLocation id = buf.readResourceLocation();
        ResourceLocation result = buf.readResourceLocation();
        int count = buf.readVarInt();
        int coins = buf.readVarInt();
        int rank = buf.readVarInt();
        int n = buf.readVarInt();
        List<Ingredient> ings = new ArrayList<>(n);
        // Arguments are evaluated left to right, so the item id is read before its count, matching
        // write.
        for (int i = 0; i < n; i++) ings.add(new Ingredient(buf.readResourceLocation(), buf.readVarInt()));
        ResourceLocation sigil = buf.readBoolean() ? buf.readResourceLocation() : null;
        return new SmithyRecipe(id, result, count, coins, rank, ings, sigil);
    }

    @Nullable
    public ResourceLocation sigil() {
        return sigil;
    }
}

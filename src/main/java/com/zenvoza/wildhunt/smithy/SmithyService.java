/*
 * Server-side smithy actions. open sends all recipes plus the player's rank points to the client.
 * forge checks rank, then ingredient totals, coins and a usable result, and only then takes items,
 * so a failed check leaves the inventory untouched. On success it hands over or drops the output,
 * plays a sound and calls open again with fresh data.
 */
package com.zenvoza.wildhunt.smithy;

import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.network.OpenSmithyScreenPayload;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side guild smithy: opens the screen and crafts, consuming materials and coins. */
public final class SmithyService {
    private SmithyService() {}

    public static void open(ServerPlayer player) {
        List<SmithyRecipe> recipes = new ArrayList<>(SmithyManager.INSTANCE.all());
        PacketDistributorHolder.send(player, new OpenSmithyScreenPayload(recipes, HuntService.state(player).getRankPoints()));
    }

    public static void forge(ServerPlayer player, ResourceLocation recipeId) {
        SmithyRecipe recipe = SmithyManager.INSTANCE.get(recipeId);
        // Unknown ids are ignored without any message.
        if (recipe == null) return;
        if (HuntService.state(player).getRank() < recipe.rankRequired()) {
            player.sendSystemMessage(Component.translatable("smithy.wildhunt.rank", recipe.rankRequired()).withStyle(ChatFormatting.RED));
            return;
        }

        Inventory inv = player.getInventory();
        // Totals per item, so repeated entries are checked against their sum. Two entries of 3
        // iron make merge return 3 and then 6, so 6 iron are needed.
        Map<Item, Integer> needed = new HashMap<>();
        for (SmithyRecipe.Ingredient ing : recipe.ingredients()) {
            Item item = BuiltInRegistries.ITEM.getOptional(ing.item()).orElse(null);
            // An unknown ingredient id counts as missing.
            if (item == null || count(inv, item) < needed.merge(item, ing.count(), Integer::sum)) {
                player.sendSystemMessage(Component.translatable("smithy.wildhunt.missing").withStyle(ChatFormatting.RED));
                return;
            }
        }
        // Coins are needed on top of any guild coins listed as ingredients. Two coin ingredients
        // plus a cost of 5 need 7 coins.
        if (recipe.coins() > 0 && count(inv, ModItems.GUILD_COIN.get())
                < needed.getOrDefault(ModItems.GUILD_COIN.get(), 0) + recipe.coins()) {
            player.sendSystemMessage(Component.translatable("smithy.wildhunt.coins", recipe.coins()).withStyle(ChatFormatting.RED));
            return;
        }

        ItemStack out = recipe.resultStack();
        // Checked before anything is taken, so a recipe whose result cannot be resolved never
        // consumes materials.
        if (out.isEmpty()) return;

        for (SmithyRecipe.Ingredient ing : recipe.ingredients()) {
            // Cannot be empty here, because the check loop already returned on any unknown item
            // id.
            Item item = BuiltInRegistries.ITEM.getOptional(ing.item()).orElseThrow();
            take(inv, item, ing.count());
        }
        if (recipe.coins() > 0) take(inv, ModItems.GUILD_COIN.get(), recipe.coins());
        // Captured before add, which can shrink the stack to zero and leave no name to read.
        Component outName = out.getHoverName();
        // Whatever add could not place stays in out and is dropped at the player.
        if (!inv.add(out)) player.drop(out, false);

        // A null player argument makes the sound audible to everyone nearby, the crafter included.
        player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE,
                SoundSource.BLOCKS, 0.8f, 1.1f);
        player.sendSystemMessage(Component.translatable("smithy.wildhunt.forged", outName).withStyle(ChatFormatting.GOLD));
        open(player); // resend the screen data after crafting
    }

    public static int count(Inventory inv, Item item) {
        int n = 0;
        // Scans every slot the inventory exposes, armor and offhand included, so worn items count
        // too.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    public static void take(Inventory inv, Item item, int amount) {
        // Takes from the lowest slots first and stops once amount reaches zero; a shortfall is not
        // reported, so callers check count first.
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int t = Math.min(amount, s.getCount());
                s.shrink(t);
                amount -= t;
            }
        }
    }

    /** Sends the smithy screen payload to one player. */
    private static final class PacketDistributorHolder {
        static void send(ServerPlayer player, OpenSmithyScreenPayload payload) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}

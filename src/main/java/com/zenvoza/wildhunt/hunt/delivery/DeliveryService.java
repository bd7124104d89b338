package com.zenvoza.wildhunt.hunt.delivery;

import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.network.HuntStatePayload;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.story.StoryData;
import com.zenvoza.wildhunt.story.StoryService;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/** Delivery runtime: accept (cap + rank + repeat cooldown), deliver (consume items), status lines. */
public final class DeliveryService {

    /** Max simultaneous delivery orders a hunter may hold. */
    public static final int MAX_ACTIVE = 3;

    private DeliveryService() {}

    /** Whether a definition's cooldown has elapsed (or it was never delivered). */
    public static boolean available(HuntState state, DeliveryDefinition def, long now) {
        return cooldownLeft(state, def, now) == 0;
    }

    /** Game-time until the delivery may be taken again; 0 = available now, -1 = a one-time delivery already done. */
    public static long cooldownLeft(HuntState state, DeliveryDefinition def, long now) {
        long at = state.getDeliveryDoneAt(def.id());
        // A negative done-at time means the delivery was never turned in, so it is available
        // whether or not it repeats.
        if (at < 0) return 0;
        // A one-time delivery that is already done reports -1 rather than a time. Callers treat
        // any non-zero result as locked.
        if (!def.repeatable()) return -1;
        // This is the time left since the last turn-in, clamped at 0. For example, with a cooldown
        // of 24000, done at 1000 and now 10000, the result is 24000 - 9000 = 15000.
        return Math.max(0, def.cooldownTicks() - (now - at));
    }

    /**
     * The noticeboard listing: every delivery flagged {@code board} plus any delivery the hunter is already carrying.
     */
    public static List<DeliveryDefinition> listed(HuntState state) {
        List<DeliveryDefinition> out = new ArrayList<>();
        for (DeliveryDefinition d : DeliveryManager.INSTANCE.all())
            if (d.board() || state.hasDelivery(d.id()))
                out.add(d);
        return out;
    }

    /** {@code "id|ticksLeft"} pairs for every delivery that is not currently available. */
    public static List<String> locks(HuntState state, long now) {
        List<String> out = new ArrayList<>();
        for (DeliveryDefinition d : DeliveryManager.INSTANCE.all()) {
            long left = cooldownLeft(state, d, now);
            // One-time deliveries that are done appear here with -1, e.g. "id|-1", alongside
            // positive tick counts.
            if (left != 0) out.add(d.id() + "|" + left);
        }
        return out;
    }

    /** Begin a delivery. No-op if unknown or already active; refused if the cap is reached, the rank is too low,
     *  or it's on its repeat cooldown. */
    public static void accept(ServerPlayer player, ResourceLocation id) {
        DeliveryDefinition def = DeliveryManager.INSTANCE.get(id);
        HuntState state = HuntService.state(player);
        // Unknown or already-held ids return without a message. This check runs before the cap
        // check, so re-accepting a held order never reports "full".
        if (def == null || state.hasDelivery(id)) return;

        // The checks run in a fixed order: cap, then rank, then cooldown. Only the first one that
        // fails sends a message.
        if (state.getDeliveries().size() >= MAX_ACTIVE) {
            player.sendSystemMessage(
                    Component.translatable("delivery.wildhunt.full").withStyle(ChatFormatting.RED));
            return;
        }
        if (state.getRank() < def.rankRequired()) {
            player.sendSystemMessage(Component.translatable("delivery.wildhunt.rank", def.rankRequired())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        long left = cooldownLeft(state, def, player.serverLevel().getGameTime());
        if (left != 0) {
            // A negative value means a finished one-time delivery and selects the "done" text. A
            // positive value means it is still cooling down.
            player.sendSystemMessage(Component.translatable(left < 0 ? "delivery.wildhunt.done" : "delivery.wildhunt.cooldown")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        take(player, state, def);
    }

    /** The shared accept tail — no availability checks; {@link #accept} wraps it with the cap/rank/cooldown gating. */
    private static void take(ServerPlayer player, HuntState state, DeliveryDefinition def) {
        // This does no cap, rank or cooldown checks. Callers must do their own gating or
        // deliberately skip it.
        state.addDelivery(def.id());
        player.sendSystemMessage(Component.translatable("delivery.wildhunt.accepted", Component.translatable(def.nameKey()))
                .withStyle(ChatFormatting.GOLD));
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8f, 1.0f);
        HuntService.sync(player);
    }

    /** Drop a taken order. The delivery named by the current story step can't be dropped. */
    public static void abandon(ServerPlayer player, ResourceLocation id) {
        HuntState state = HuntService.state(player);
        DeliveryDefinition def = DeliveryManager.INSTANCE.get(id);
        // The definition may be null for a held id. The message below then falls back to the raw
        // id.
        if (!state.hasDelivery(id)) return;

        // The current story step's delivery must be kept.
        StoryData.Step step = StoryService.currentStep(state);
        if (step != null && step.isDeliver() && id.equals(step.delivery())) {
            player.sendSystemMessage(Component.translatable("delivery.wildhunt.story_keep").withStyle(ChatFormatting.RED));
            return;
        }

        state.removeDelivery(id);
        player.sendSystemMessage(Component.translatable("delivery.wildhunt.abandoned",
                def == null ? Component.literal(id.toString()) : Component.translatable(def.nameKey())).withStyle(ChatFormatting.GRAY));
        HuntService.sync(player);
    }

    /** Turn in: consume the required items and pay out coins + standing + an optional bonus roll. */
    public static void turnIn(ServerPlayer player, ResourceLocation id) {
        DeliveryDefinition def = DeliveryManager.INSTANCE.get(id);
        HuntState state = HuntService.state(player);
        if (def == null || !state.hasDelivery(id)) return;

        Inventory inv = player.getInventory();
        // Every requirement is checked before anything is consumed, so a short inventory loses no
        // items.
        for (DeliveryDefinition.Want w : def.items()) {
            Item item = BuiltInRegistries.ITEM.getOptional(w.item()).orElse(null);
            if (item == null || count(inv, item) < w.count()) {
                player.sendSystemMessage(Component.translatable("delivery.wildhunt.missing").withStyle(ChatFormatting.RED));
                return;
            }
        }
        for (DeliveryDefinition.Want w : def.items())
            takeItems(inv, BuiltInRegistries.ITEM.getOptional(w.item()).orElseThrow(), w.count());

        state.removeDelivery(id);
        // The done-at time starts the repeat cooldown. ensureStoryOrder also reads it to advance
        // the story.
        state.markDeliveryDone(id, player.serverLevel().getGameTime());
        state.incrementDeliveriesCompleted();
        // The rank is captured before the points are added, so a rank-up can be detected
        // afterwards.
        int oldRank = state.getRank();
        state.addRankPoints(def.rewardRankPoints());

        if (def.rewardCoins() > 0)
            giveOrDrop(player, new ItemStack(ModItems.GUILD_COIN.get(), def.rewardCoins()));

        player.sendSystemMessage(Component.translatable("delivery.wildhunt.turned_in",
                Component.translatable(def.nameKey()), def.rewardCoins(), def.rewardRankPoints()).withStyle(ChatFormatting.GOLD));
        if (def.rewardLootTable() != null)
            for (ItemStack extra : HuntService.rollTable(player, player.serverLevel(), def.rewardLootTable()))
                player.sendSystemMessage(Component.translatable("delivery.wildhunt.reward", extra.getHoverName(), extra.getCount())
                        .withStyle(ChatFormatting.GRAY));

        player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 0.8f);
        if (state.getRank() > oldRank) {
            player.sendSystemMessage(Component.translatable("hunt.wildhunt.rank_up", state.getRank())
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
        }

        // The story hook runs after the order is removed and marked done, so it sees the completed
        // state.
        StoryService.onDeliveryCompleted(player, id);
        HuntService.sync(player);
    }

    /** If the current story step is a {@code deliver}: advance it when that delivery is already done, otherwise
     *  make sure the hunter is carrying the order. */
    public static void ensureStoryOrder(ServerPlayer player) {
        HuntState state = HuntService.state(player);
        StoryData.Step step = StoryService.currentStep(state);
        if (step == null || !step.isDeliver() || step.delivery() == null) return;
        DeliveryDefinition def = DeliveryManager.INSTANCE.get(step.delivery());
        if (def == null) return;

        // Any past completion counts, even one from before this story step began. The step then
        // advances without a new order.
        if (state.getDeliveryDoneAt(def.id()) >= 0) {
            StoryService.advance(player);
        } else if (!state.hasDelivery(def.id())) {
            // Place the order — it must be carried to be turned in.
            take(player, state, def);
        }
    }

    /** Per-delivery status lines (have/need per ingredient). */
    public static List<HuntStatePayload.Delivery> lines(ServerPlayer player, HuntState state) {
        List<HuntStatePayload.Delivery> out = new ArrayList<>();
        Inventory inv = player.getInventory();
        for (ResourceLocation id : state.getDeliveries()) {
            DeliveryDefinition def = DeliveryManager.INSTANCE.get(id);
            if (def == null) continue;
            List<HuntStatePayload.Want> wants = new ArrayList<>();
            for (DeliveryDefinition.Want w : def.items()) {
                Item item = BuiltInRegistries.ITEM.getOptional(w.item()).orElse(null);
                // An item id that does not resolve shows 0 held, while still listing the needed
                // count.
                wants.add(new HuntStatePayload.Want(w.item().toString(), item == null ? 0 : count(inv, item), w.count()));
            }
            out.add(new HuntStatePayload.Delivery(def.nameKey(), wants));
        }
        return out;
    }

    /**
     * Sums stack sizes over every slot the inventory container exposes.
     */
    public static int count(Inventory inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    private static void takeItems(Inventory inv, Item item, int amount) {
        // Slots are drained in index order, stopping as soon as the amount is met.
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                int take = Math.min(amount, s.getCount());
                s.shrink(take);
                amount -= take;
            }
        }
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // If the inventory cannot take the stack, it is dropped at the player instead of being
        // lost.
        if (!player.getInventory().add(stack))
            player.drop(stack, false);
    }

    @Nullable
    public static DeliveryDefinition get(ResourceLocation id) {
        return DeliveryManager.INSTANCE.get(id);
    }
}

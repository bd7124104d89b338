package com.zenvoza.wildhunt.hunt.locale;

import com.zenvoza.wildhunt.hub.GuildHub;
import com.zenvoza.wildhunt.registry.ModBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Global locale housekeeping: ticks the locale builders and protects the hunting grounds and the guild hub —
 *  no block-breaking or placing except traps and lights (none at all in the hub), no block-placing items, and
 *  no explosion block damage. */
@EventBusSubscriber(modid = "wildhunt")
public final class LocaleEvents {

    private LocaleEvents() {}

    /** Ticks all locale builders once per server tick. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs in the Post phase, after the server's own tick work.
        LocaleBuilder.tickAll();
    }

    /** True if {@code level} is any hunting-grounds dimension or the guild hub. */
    private static boolean protectedLevel(LevelAccessor level) {
        // A LevelAccessor that is not a Level is treated as unprotected.
        return level instanceof Level world
                && (HuntingGrounds.isHuntingGrounds(world) || GuildHub.isHub(world));
    }

    /** A pit trap or a light (torch, campfire, lantern) may be placed or broken; everything else is denied.
     *  In the hub nothing is allowed. */
    private static boolean allowedPlacement(LevelAccessor level, BlockState state) {
        // The hub check comes first, so traps and lights are denied there too.
        if (level instanceof Level world && GuildHub.isHub(world)) return false;
        return state.is(ModBlocks.PITFALL_TRAP.get())
                || state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH)
                || state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE)
                || state.is(Blocks.LANTERN);
    }

    /** Non-creative players may only break traps and lights on protected levels. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!protectedLevel(event.getLevel())) return;
        // Creative players are exempted before the allow-list is checked.
        if (event.getPlayer().isCreative()) return;               // creative players are exempt
        if (allowedPlacement(event.getLevel(), event.getState())) return;
        event.setCanceled(true);
        // The cancellation applies to every breaker; only server players get the message.
        if (event.getPlayer() instanceof ServerPlayer player)
            player.displayClientMessage(Component.translatable("hunt.wildhunt.grounds_protected").withStyle(ChatFormatting.GRAY), true);
    }

    /** Only traps and lights may be placed on protected levels, except by creative players. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!protectedLevel(event.getLevel())) return;
        // Only creative players are exempt. Any other entity that places a block is filtered.
        if (event.getEntity() instanceof ServerPlayer player && player.isCreative()) return;
        if (allowedPlacement(event.getLevel(), event.getPlacedBlock())) return;
        event.setCanceled(true);
        if (event.getEntity() instanceof ServerPlayer player)
            player.displayClientMessage(Component.translatable("hunt.wildhunt.grounds_protected").withStyle(ChatFormatting.GRAY), true);
    }

    /** Blocks items used on a block that would get around the place guard: buckets, fire starters, hanging
     *  decorations, spawn eggs, boats and minecarts. Creative players are exempt. */
    @SubscribeEvent
    public static void onBucket(PlayerInteractEvent.RightClickBlock event) {
        if (!protectedLevel(event.getLevel())) return;
        if (event.getEntity().isCreative()) return;
        Item item = event.getItemStack().getItem();
        if (item instanceof BucketItem
                || item instanceof FlintAndSteelItem
                || item instanceof FireChargeItem
                || item instanceof HangingEntityItem
                || item instanceof SpawnEggItem
                || item instanceof BoatItem
                || item instanceof MinecartItem) {
            event.setCanceled(true);
            event.getEntity().displayClientMessage(Component.translatable("hunt.wildhunt.grounds_protected").withStyle(ChatFormatting.GRAY), true);
        }
    }

    /** Explosions on protected levels destroy no blocks. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Only block destruction is removed; the explosion still affects entities.
        if (protectedLevel(event.getLevel()))
            event.getAffectedBlocks().clear();
    }
}

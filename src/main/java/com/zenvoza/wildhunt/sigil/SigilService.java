/*
 * Server-side handling of fitting a sigil from the bag into equipped gear and popping it back out.
 * Both actions resolve the gear through gearAt, check the socket index against Sigils.socketsOf,
 * then change the socket through Sigils.setSocket. Most outcomes, success or failure, end by
 * reopening the smithy screen through SmithyService.open. Failures send a red translatable
 * message.
 */
package com.zenvoza.wildhunt.sigil;

import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.smithy.SmithyService;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side socketing rules: fitting a stone into worn gear and taking it
 * back out.
 */
public final class SigilService {
    /** Gear slots by the index the client sends. */
    public static final EquipmentSlot[] GEAR = {
            EquipmentSlot.MAINHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private SigilService() {}

    /**
     * Fits the stone in bag-slot {@code bagSlot} into socket {@code socket} of
     * a worn piece. Indices are re-checked against the actual inventory contents.
     */
    public static void fit(ServerPlayer player, int gearIndex, int socket, int bagSlot) {
        // gearAt has already messaged and reopened for empty or socketless gear; an out-of-range
        // gear index returns with no message.
        var gear = gearAt(player, gearIndex);
        if (gear == null) return;
        var sockets = Sigils.socketsOf(gear);
        if (socket < 0 || socket >= sockets.size()) { fail(player, "sigil.wildhunt.no_socket"); return; }
        if (!sockets.get(socket).isEmpty()) { fail(player, "sigil.wildhunt.occupied"); return; }

        var inv = player.getInventory();
        // Only the main inventory list is accepted; an out-of-range bag slot returns without a
        // message or reopening.
        if (bagSlot < 0 || bagSlot >= inv.items.size()) return;
        var bag = inv.getItem(bagSlot);
        var def = Sigils.of(bag);
        if (def == null) { fail(player, "sigil.wildhunt.no_sigil"); return; }
        if (!def.fits(gear)) { fail(player, "sigil.wildhunt.wrong_fit"); return; }
        // Every check has passed by here, so the stone is taken and the socket written together,
        // or nothing changes; shrink takes one stone from a stack of up to 16.
        bag.shrink(1);
        Sigils.setSocket(gear, socket, def.id());
        player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.7f, 1.5f);
        player.sendSystemMessage(Component.translatable("sigil.wildhunt.set",
                Component.translatable(def.translationKey()), gear.getHoverName()).withStyle(ChatFormatting.GOLD));
        SmithyService.open(player); // reopen with the updated sockets
    }

    /** Pops the stone out of a socket back into the bag. */
    public static void unfit(ServerPlayer player, int gearIndex, int socket) {
        var gear = gearAt(player, gearIndex);
        if (gear == null) return;
        var sockets = Sigils.socketsOf(gear);
        if (socket < 0 || socket >= sockets.size() || sockets.get(socket).isEmpty()) {
            fail(player, "sigil.wildhunt.empty"); return;
        }
        // A stored string that doesn't parse still has its socket emptied, only without a stone
        // handed back.
        var id = ResourceLocation.tryParse(sockets.get(socket));
        Sigils.setSocket(gear, socket, null);
        if (id != null) {
            // Built from the id even if its definition is no longer loaded; rarity is only set
            // when it is.
            var back = Sigils.stack(id, 1);
            // Name read before the stack is handed to giveOrDrop.
            var name = back.getHoverName();
            HuntService.giveOrDrop(player, back); // safety valve for a full bag
            player.sendSystemMessage(Component.translatable("sigil.wildhunt.removed", name)
                    .withStyle(ChatFormatting.GOLD));
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.6f, 1.1f);
        SmithyService.open(player);
    }

    /**
     * Maps the client index through GEAR, e.g. 2 gives the chest slot; empty gear or gear with
     * zero sockets fails with "no_socket".
     */
    private static ItemStack gearAt(ServerPlayer player, int gearIndex) {
        if (gearIndex < 0 || gearIndex >= GEAR.length) return null;
        var stack = player.getItemBySlot(GEAR[gearIndex]);
        if (stack.isEmpty() || Sigils.socketCount(stack) == 0) {
            fail(player, "sigil.wildhunt.no_socket");
            return null;
        }
        return stack;
    }

    /**
     * Also reopens the screen so the client shows the unchanged sockets.
     */
    private static void fail(ServerPlayer player, String key) {
        player.sendSystemMessage(Component.translatable(key).withStyle(ChatFormatting.RED));
        SmithyService.open(player);
    }
}

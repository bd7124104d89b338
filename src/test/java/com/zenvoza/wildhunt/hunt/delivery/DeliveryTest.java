/*
 * Tests the guild's delivery orders on a running host. One test goes through the receptionist's
 * board with real mouse clicks; the others send DeliveryActionPayload packets through act, which
 * returns what the player was told. Before each test, freshHunter closes any screen, empties the
 * inventory and rebuilds the player's HuntState from an empty tag, so rank points, held orders and
 * cooldown locks do not carry over from earlier tests. Outcomes are read from that shared
 * HuntState, from inventory counts and from the translation keys in chat.
 */
package com.zenvoza.wildhunt.hunt.delivery;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.GuildScreen;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.network.DeliveryActionPayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;


import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DeliveryTest extends HostTest {
    /**
     * The three order ids: HERBS is the herb bundle, which a story step can also ask for; HIDES is
     * a repeatable order with a cooldown; SCALES is a one-time order that needs a higher rank.
     */
    static final ResourceLocation HERBS = ResourceLocation.parse("wildhunt:herb_bundle");
    static final ResourceLocation HIDES = ResourceLocation.parse("wildhunt:hide_order");
    static final ResourceLocation SCALES = ResourceLocation.parse("wildhunt:scale_request");

    /**
     * Fetched again in freshHunter. The tests read it after each server action, so it has to be
     * the object the server updates.
     */
    HuntState state;

    @BeforeEach
    void freshHunter() {
        host.client.setScreen(null);
        host.player.getInventory().clearContent();
        state = HuntService.state(host.player);
        // Loading an empty CompoundTag clears whatever orders, points and locks an earlier test
        // left behind.
        state.deserializeNBT(host.player.registryAccess(), new CompoundTag());
    }

    @Test
    void boardAcceptAndTurnInTakesTheHerbsAndPaysCoinsAndRankPoints() {
        host.command("/wildhunt story 4"); // story done: the receptionist opens the board
        // The receptionist is placed two blocks east so that aimAt and use can reach it in the
        // same tick sequence.
        Entity clerk = ModEntities.GUILD_RECEPTIONIST.get().create(host.player.serverLevel());
        clerk.moveTo(host.player.getX() + 2, host.player.getY(), host.player.getZ());
        host.player.serverLevel().addFreshEntity(clerk);
        // Six herbs is one more than the order takes, so the single herb left over proves only the
        // asked amount was removed.
        give(ModItems.WILD_HERB.get(), 6);
        host.tick();
        host.client.aimAt(clerk);
        host.client.use();
        assertInstanceOf(GuildScreen.class, host.client.screen);
        host.client.clickButton("screen.wildhunt.guild.tab_orders");
        AbstractWidget tab = widget("screen.wildhunt.guild.tab_hunts");
        // The row is found by offset from the hunts tab button, so moving that tab or changing the
        // row height breaks this click.
        host.client.moveMouse(tab.getX() + 10, tab.getY() + 28); // first order row: the herb bundle
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);

        assertTrue(host.client.clickButton("screen.wildhunt.guild.order_accept"));
        assertTrue(state.hasDelivery(HERBS));
        String said = said(() -> assertTrue(host.client.clickButton("screen.wildhunt.guild.order_turn_in")));

        assertTrue(said.contains("delivery.wildhunt.turned_in"), said);
        assertFalse(state.hasDelivery(HERBS));
        // 6 given minus 1 left means 5 herbs were taken. The 10 coins, 20 rank points and one
        // completed delivery are the order's reward.
        assertEquals(1, count(ModItems.WILD_HERB.get()));
        assertEquals(10, count(ModItems.GUILD_COIN.get()));
        assertEquals(20, state.getRankPoints());
        assertEquals(1, state.getDeliveriesCompleted());
        // After a turn-in, the action button's label changes to the cooldown key and the button is
        // inactive, so it cannot be pressed to accept again.
        AbstractWidget action = widget("screen.wildhunt.guild.order_cooldown");
        assertNotNull(action, "the board shows the order cooling down");
        assertFalse(action.active);
    }

    @Test
    void aRepeatableOrderWaitsOutItsCooldownAndAOneTimeOrderNeverComesBack() {
        act(DeliveryActionPayload.Action.ACCEPT, HIDES);
        // Two duskhare pelts and one bristleback hide are exactly what HIDES asks for; the next
        // test leaves out the hide.
        give(ModItems.DUSKHARE_PELT.get(), 2);
        give(ModItems.BRISTLEBACK_HIDE.get(), 1);
        act(DeliveryActionPayload.Action.TURN_IN, HIDES);
        host.runTicks(10);
        // Ten ticks after the turn-in the order is still locked, so accepting it again is answered
        // with the cooldown key and nothing is taken.
        assertTrue(act(DeliveryActionPayload.Action.ACCEPT, HIDES).contains("delivery.wildhunt.cooldown"));
        assertFalse(state.hasDelivery(HIDES));
        long now = host.player.serverLevel().getGameTime();
        // A lock reads as "id|ticks left". Twenty minutes is 20 × 60 × 20 = 24000 ticks, and 24000
        // − 10 = 23990.
        assertTrue(DeliveryService.locks(state, now).contains(HIDES + "|23990"), // 20 minutes less 10 ticks
                DeliveryService.locks(state, now).toString());

        // Fresh state is below the rank SCALES needs; after the rank 2 command the accept goes
        // through.
        assertTrue(act(DeliveryActionPayload.Action.ACCEPT, SCALES).contains("delivery.wildhunt.rank"));
        host.command("/wildhunt rank 2");
        act(DeliveryActionPayload.Action.ACCEPT, SCALES);
        give(ModItems.ASHFANG_SCALE.get(), 3);
        act(DeliveryActionPayload.Action.TURN_IN, SCALES);
        // All three scales are taken on the turn-in.
        assertEquals(0, count(ModItems.ASHFANG_SCALE.get()));
        assertTrue(act(DeliveryActionPayload.Action.ACCEPT, SCALES).contains("delivery.wildhunt.done"));
        assertFalse(state.hasDelivery(SCALES));
        // A finished one-time order is locked with -1 instead of a tick count, which is why it is
        // refused with the done key rather than the cooldown key.
        assertTrue(DeliveryService.locks(state, now).contains(SCALES + "|-1"));
    }

    @Test
    void aShortTurnInTakesNothingAndTheStoryOrderCannotBeDropped() {
        act(DeliveryActionPayload.Action.ACCEPT, HIDES);
        give(ModItems.DUSKHARE_PELT.get(), 2); // the bristleback hide is missing
        // Turning in one item short is refused as a whole: the pelts stay, no coins are paid and
        // the order is still held.
        assertTrue(act(DeliveryActionPayload.Action.TURN_IN, HIDES).contains("delivery.wildhunt.missing"));
        assertEquals(2, count(ModItems.DUSKHARE_PELT.get()));
        assertEquals(0, count(ModItems.GUILD_COIN.get()));
        assertTrue(state.hasDelivery(HIDES));
        assertTrue(act(DeliveryActionPayload.Action.ABANDON, HIDES).contains("delivery.wildhunt.abandoned"));
        assertFalse(state.hasDelivery(HIDES));

        // Once the story is on the step that asks for herbs, that order counts as a story order
        // and abandoning it is refused.
        host.command("/wildhunt story 1 1"); // the step that asks for the herb bundle
        act(DeliveryActionPayload.Action.ACCEPT, HERBS);
        assertTrue(act(DeliveryActionPayload.Action.ABANDON, HERBS).contains("delivery.wildhunt.story_keep"));
        assertTrue(state.hasDelivery(HERBS));
    }

    /** Sends a delivery action as the board does; returns what the player was told. */
    static String act(DeliveryActionPayload.Action action, ResourceLocation id) {
        // The payload carries the id as a string, the same way the board sends it.
        return said(() -> PacketDistributor.sendToServer(new DeliveryActionPayload(action, id.toString())));
    }


    /**
     * Returns the first child whose label contains the text, or null. Because this matches on
     * contains rather than equals, a longer label that includes the key also matches.
     */
    static AbstractWidget widget(String label) {
        for (var w : host.client.screen.children())
            if (w instanceof AbstractWidget a && a.getMessage().getString().contains(label)) return a;
        return null;
    }

    static void give(Item item, int n) {
        // Adds n of the item to the player's inventory, then advances one tick before the test
        // goes on.
        host.player.getInventory().add(new ItemStack(item, n));
        host.tick();
    }

}

/*
 * Drives the guild story through the test host's client the way a player would: a guild NPC is
 * spawned beside the player, aimed at and used, and dialogue buttons are then clicked by their
 * translation key. Each test checks the hunt state that HuntService keeps for the player: its
 * story chapter, step, rank points, flags and placed deliveries. It also checks the items handed
 * out and which screen is open. Some tests first jump ahead with the /wildhunt story command.
 * Before each test, earlier NPCs are discarded, the screen is closed, the inventory is emptied and
 * the state is reloaded from an empty tag, so no test depends on another.
 */
package com.zenvoza.wildhunt.story;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.cinematic.CutsceneController;
import com.zenvoza.wildhunt.client.gui.DialogueScreen;
import com.zenvoza.wildhunt.client.gui.SmithyScreen;
import com.zenvoza.wildhunt.entity.npc.GuildNpcEntity;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.network.DeliveryActionPayload;
import com.zenvoza.wildhunt.network.DialogueChoicePayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class StoryTest extends HostTest {
    static final ResourceLocation HERBS = ResourceLocation.parse("wildhunt:herb_bundle");

    /**
     * Static so that an NPC spawned in one test is still reachable when the next test's setup
     * discards it.
     */
    static final List<Entity> SPAWNED = new ArrayList<>();
    /**
     * Read after every action, so it has to be the object the server side updates rather than a
     * copy taken at setup.
     */
    HuntState state;

    @BeforeEach
    void newHunter() {
        // Removes the NPCs of earlier tests, so only the NPC a test spawns itself stands beside
        // the player.
        SPAWNED.forEach(Entity::discard);
        // Closes any dialogue that a failed test left open.
        host.client.setScreen(null);
        host.player.getInventory().clearContent();
        state = HuntService.state(host.player);
        state.deserializeNBT(host.player.registryAccess(), new CompoundTag()); // chapter 1, step 0
    }

    /**
     * The ready choice hands out one iron dual blade and 10 guild coins and swaps the text inside
     * the same screen. The thanks choice closes the screen, ends the talk, starts the intro
     * cutscene, moves to step 1 and places the herb_bundle order.
     */
    @Test
    void theWelcomeGivesBladesAndCoinsThenPlaysTheIntroAndPlacesTheHerbOrder() {
        GuildNpcEntity clerk = talkTo(ModEntities.GUILD_RECEPTIONIST.get());
        DialogueScreen screen = assertInstanceOf(DialogueScreen.class, host.client.screen);
        assertTrue(clerk.isTalking());
        choose("dialogue.wildhunt.welcome.ready");
        assertEquals(1, count(ModItems.DUAL_BLADES_IRON.get()));
        assertEquals(10, count(ModItems.GUILD_COIN.get()));
        assertSame(screen, host.client.screen, "the next node replaces the text in place");

        choose("dialogue.wildhunt.welcome.thanks");
        assertNull(host.client.screen);
        assertFalse(clerk.isTalking());
        assertTrue(CutsceneController.isActive());
        assertEquals(1, state.getStoryStep());
        assertTrue(state.hasDelivery(HERBS), "the next step's order is placed");
        // One tick past the 100 gives the cutscene a tick in which to finish.
        host.runTicks(101); // the two shots last 100 ticks
        assertFalse(CutsceneController.isActive());
    }

    /**
     * The first talk takes bye, which closes the dialogue and leaves the step at 2. A second talk
     * that takes show finishes the step: the chapter then reads 1, the step reads 0 and the smithy
     * screen opens.
     */
    @Test
    void theSmithsStepWaitsForTheShowChoiceThenEndsTheChapterAndOpensTheSmithy() {
        host.command("/wildhunt story 1 2");
        GuildNpcEntity smith = talkTo(ModEntities.SMITHY.get());
        assertInstanceOf(DialogueScreen.class, host.client.screen);
        choose("dialogue.wildhunt.smith_intro.bye");
        assertNull(host.client.screen);
        assertFalse(smith.isTalking());
        assertEquals(2, state.getStoryStep());

        // Talks to the same smith again instead of spawning a second one.
        host.client.aimAt(smith);
        host.client.use();
        choose("dialogue.wildhunt.smith_intro.show");
        assertEquals(1, state.getStoryChapter());
        assertEquals(0, state.getStoryStep());
        assertInstanceOf(SmithyScreen.class, host.client.screen);
    }

    /**
     * Choosing next pays 50 rank points, sets the ashfang_slain flag, moves to step 0 with the
     * chapter reading 2, and closes the screen.
     */
    @Test
    void afterAshfangTheClerkPaysRankPointsFlagsTheKillAndOpensTheNextChapter() {
        host.command("/wildhunt story 2 1");
        talkTo(ModEntities.GUILD_RECEPTIONIST.get());
        choose("dialogue.wildhunt.after_ashfang.next");
        assertEquals(50, state.getRankPoints());
        assertTrue(state.hasStoryFlag("ashfang_slain"));
        assertEquals(2, state.getStoryChapter());
        assertEquals(0, state.getStoryStep());
        assertNull(host.client.screen);
    }

    /**
     * At step 1, turning in hide_order with its goods leaves the step alone. Only the herb_bundle
     * turn-in, which the welcome test shows is placed for this step, moves it to 2.
     */
    @Test
    void aDeliveryTurnInAdvancesOnlyTheStepThatAsksForIt() {
        host.command("/wildhunt story 1 1");
        deliver("hide_order", new ItemStack(ModItems.DUSKHARE_PELT.get(), 2), new ItemStack(ModItems.BRISTLEBACK_HIDE.get()));
        assertEquals(1, state.getStoryStep(), "another order leaves the story where it is");
        deliver("herb_bundle", new ItemStack(ModItems.WILD_HERB.get(), 5));
        assertEquals(2, state.getStoryStep());
    }

    @Test
    void aChoiceForANodeNotShownIsIgnoredAndEscapeEndsTheTalk() {
        GuildNpcEntity clerk = talkTo(ModEntities.GUILD_RECEPTIONIST.get());
        // Bypasses the screen and sends choice index 0 for a node id the open dialogue never
        // showed. The server must drop it, so no cutscene starts and the step stays 0.
        PacketDistributor.sendToServer(new DialogueChoicePayload("wildhunt:welcome", "gift", 0));
        assertFalse(CutsceneController.isActive());
        assertEquals(0, state.getStoryStep());
        assertInstanceOf(DialogueScreen.class, host.client.screen);

        host.client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(host.client.screen);
        assertFalse(clerk.isTalking());
        PacketDistributor.sendToServer(new DialogueChoicePayload("wildhunt:welcome", "start", 0)); // too late
        assertEquals(0, count(ModItems.GUILD_COIN.get()));
        assertEquals(0, count(ModItems.DUAL_BLADES_IRON.get()));
    }

    /**
     * Creates the NPC on the server level two blocks east of the player and records it for
     * cleanup. It ticks once so the client can see the NPC, then aims at it and uses it to open
     * its dialogue. The NPC is returned so callers can check isTalking.
     */
    static <T extends GuildNpcEntity> T talkTo(EntityType<T> type) {
        T npc = type.create(host.player.serverLevel());
        npc.moveTo(host.player.getX() + 2, host.player.getY(), host.player.getZ());
        host.player.serverLevel().addFreshEntity(npc);
        SPAWNED.add(npc);
        host.tick();
        host.client.aimAt(npc);
        host.client.use();
        return npc;
    }

    /** Lets the line finish typing (space), then clicks the choice. */
    static void choose(String choice) {
        host.client.pressKey(GLFW.GLFW_KEY_SPACE);
        // The choice key doubles as the assertion message, so a missing button names itself in the
        // failure.
        assertTrue(host.client.clickButton(choice), choice);
    }

    /**
     * Adds the wanted stacks, then accepts and turns in the wildhunt order by packet. It checks
     * that none of each wanted item is left. Copies are added because Inventory.add shrinks the
     * stack it is given; an emptied stack's getItem gives air, so the final check would count the
     * wrong item.
     */
    static void deliver(String order, ItemStack... wants) {
        for (ItemStack w : wants) host.player.getInventory().add(w.copy());
        PacketDistributor.sendToServer(new DeliveryActionPayload(DeliveryActionPayload.Action.ACCEPT, "wildhunt:" + order));
        PacketDistributor.sendToServer(new DeliveryActionPayload(DeliveryActionPayload.Action.TURN_IN, "wildhunt:" + order));
        for (ItemStack w : wants) assertEquals(0, count(w.getItem()), order + " turned in");
    }

}

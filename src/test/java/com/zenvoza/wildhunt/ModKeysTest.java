/*
 * Checks that the mod's key mappings are in the client's options list and that pressing their keys
 * on the host client changes the right state. J flips the story panel setting and writes it to the
 * client config file. N advances only a held horn's loaded note, and K flips damage numbers. V
 * needs a whistle in the inventory before it brings a Vargrim. Every press is followed by a tick
 * so the client handles it before the state is read.
 */
package com.zenvoza.wildhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.client.CompanionKeys;
import com.zenvoza.wildhunt.client.combat.HitFeedbackClient;
import com.zenvoza.wildhunt.client.combat.HornKeys;
import com.zenvoza.wildhunt.client.gui.HudKeys;
import com.zenvoza.wildhunt.combat.HornSong;
import com.zenvoza.wildhunt.combat.HuntingHornCombat;
import com.zenvoza.wildhunt.entity.companion.VargrimEntity;
import com.zenvoza.wildhunt.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Issue 11: the mod's four key mappings are live in the client's options and answer a key press. */
class ModKeysTest extends HostTest {
    @Test
    void theFourKeysAreRegisteredAndTheStoryPanelKeyTogglesAndSavesTheSetting() throws IOException {
        // contains looks in the options' own list, so each constant must be the very mapping
        // object the client registered.
        for (KeyMapping key : List.of(CompanionKeys.CALL, HornKeys.NEXT_NOTE, HitFeedbackClient.TOGGLE_NUMBERS,
                HudKeys.TOGGLE_STORY_PANEL)) {
            assertTrue(host.client.options.keyMappings.contains(key), key.getName());
        }
        // The starting value is read rather than assumed, so the test passes whichever way an
        // earlier test left the setting.
        boolean shown = ClientConfig.STORY_PANEL.get();
        host.client.pressKey(GLFW.GLFW_KEY_J);
        host.client.releaseKey(GLFW.GLFW_KEY_J);
        host.tick();
        assertEquals(!shown, ClientConfig.STORY_PANEL.get());
        // The saved file must hold the flipped value, for example "storyPanel = false" when the
        // panel started shown.
        assertTrue(Files.readString(runDir.resolve("config/wildhunt-client.toml")).contains("storyPanel = " + !shown));
        host.client.pressKey(GLFW.GLFW_KEY_J);
        host.tick();
        assertEquals(shown, ClientConfig.STORY_PANEL.get());
    }

    @Test
    void theNoteKeyCyclesOnlyTheHeldHornsNoteAndItsOwnKeyTogglesDamageNumbers() {
        HornSong.HornNote[] notes = HornSong.HornNote.values();
        // The expected note after a press is the next one in declaration order, wrapping round:
        // with three notes, index 2 would go back to 0.
        int note = HuntingHornCombat.loaded(host.player).ordinal();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Two ticks let the emptied hand reach the client before the press.
        host.runTicks(2);
        host.client.pressKey(GLFW.GLFW_KEY_N); // no horn held: the press is dropped
        host.tick();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HUNTING_HORN_SKARN.get()));
        host.runTicks(2);
        assertEquals(notes[note], HuntingHornCombat.loaded(host.player), "no note change replays on drawing the horn");

        boolean numbers = ClientConfig.DAMAGE_NUMBERS.get();
        host.client.pressKey(GLFW.GLFW_KEY_N);
        host.tick();
        assertEquals(notes[(note + 1) % notes.length], HuntingHornCombat.loaded(host.player));
        // The note key must leave damage numbers alone, and below, the numbers key must leave the
        // note alone.
        assertEquals(numbers, ClientConfig.DAMAGE_NUMBERS.get());
        host.client.pressKey(GLFW.GLFW_KEY_K);
        host.tick();
        assertEquals(!numbers, ClientConfig.DAMAGE_NUMBERS.get());
        assertEquals(notes[(note + 1) % notes.length], HuntingHornCombat.loaded(host.player));
    }

    @Test
    void theCallKeyNeedsAWhistleThenRegistersAVargrim() {
        host.client.pressKey(GLFW.GLFW_KEY_V);
        host.tick();
        assertEquals("companion.wildhunt.no_whistle", host.player.getActionBar().getString());

        host.player.getInventory().add(new ItemStack(ModItems.VARGRIM_WHISTLE.get()));
        // The tick lets the whistle reach the client before V is pressed again.
        host.tick();
        host.client.pressKey(GLFW.GLFW_KEY_V);
        host.tick();
        // Only Vargrims within 16 blocks of the player's box in each direction are counted, and
        // exactly one must be there.
        List<VargrimEntity> beasts = host.player.serverLevel().getEntitiesOfClass(VargrimEntity.class,
                host.player.getBoundingBox().inflate(16));
        assertEquals(1, beasts.size());
        assertTrue(host.player.getReceivedMessages().stream().anyMatch(m -> m.getString().equals("companion.wildhunt.registered")));
    }
}

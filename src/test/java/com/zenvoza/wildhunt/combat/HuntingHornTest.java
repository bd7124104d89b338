/*
 * Checks the hunting horn through a test host. Swings and pokes write notes, and a recital plays
 * the song they spell and spends them. An encore replays the last recital for longer. Storm's
 * Blessing reaches nearby allies and adds thunder to other weapons.
 */
package com.zenvoza.wildhunt.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The hunting horn: notes from its swings and pokes, songs from its recital and encore. */
class HuntingHornTest extends WeaponTest {
    /** Swing, backswing and slam at the dummy write white, blue and gold. */
    private void swingThrice() {
        hold(ModItems.HUNTING_HORN_SKARN.get());
        // 2.5 blocks keeps the dummy in reach, and 8 ticks between attacks let each swing land
        // before the next one.
        dummy(2.5);
        for (int i = 0; i < 3; i++) {
            host.client.attack();
            host.runTicks(8);
        }
    }

    /** A recital plays what the notes spell. */
    private static void recital() {
        // A short special press, then 31 ticks for the recital to play out and apply its song.
        special(2);
        host.runTicks(31);
    }

    @Test
    void threeSwingsAndARecitalCallStormsBlessing() {
        // A second player is placed 3 blocks behind and added to the level and the player list so
        // the song can reach it; it is removed from the list at the end.
        ServerPlayer ally = new ServerPlayer(host.server, host.server.overworld(), new GameProfile(UUID.randomUUID(), "Ally"));
        ally.moveTo(player().getX(), player().getY(), player().getZ() - 3);
        host.server.overworld().addNewPlayer(ally);
        host.server.getPlayerList().getPlayers().add(ally);
        swingThrice();
        assertEquals(List.of("11", "12", "15"), numbers()); // thunder 2.2 on each hit
        recital();
        assertTrue(HuntingHornCombat.isBlessed(player()));
        assertEquals("song.wildhunt.recital song.wildhunt.storms_blessing", player().getActionBar().getString());
        assertEquals(0, HuntingHornCombat.state(player()).gauge, "the notes are spent");
        assertTrue(HuntingHornCombat.isBlessed(ally), "an ally in earshot who never held a horn");
        // After HornSong.DURATION ticks the blessing is gone for the ally too.
        host.runTicks(HornSong.DURATION);
        assertFalse(HuntingHornCombat.isBlessed(ally), "and it fades for them too");
        host.server.getPlayerList().remove(ally);
    }

    @Test
    void stormsBlessingAddsThunderToAWeaponWithoutIt() {
        swingThrice();
        recital();
        // Iron dual blades carry no element, so thunder on their next hit can come only from the
        // blessing.
        hold(ModItems.DUAL_BLADES_IRON.get());
        host.client.attack();
        host.runTicks(4);
        assertTrue(numbers().contains("5.8"), numbers().toString()); // 4 + 18 x 0.1
    }

    @Test
    void aRecitalNeedsNotesAnEncoreARecitalAndPokesWriteTheNoteKeysNote() {
        hold(ModItems.HUNTING_HORN_SKARN.get());
        WeaponState s = HuntingHornCombat.state(player());
        special(2);
        assertEquals(0, s.step, "no notes");
        // With shift held the special becomes an encore, which needs an earlier recital.
        host.client.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        special(2);
        assertEquals(0, s.step, "no recital to repeat");
        // N loads the blue note; with shift still held, each attack is a poke that writes it.
        host.client.pressKey(GLFW.GLFW_KEY_N);
        host.client.releaseKey(GLFW.GLFW_KEY_N);
        host.tick();
        assertEquals(HornSong.HornNote.BLUE, HuntingHornCombat.loaded(player()));
        for (int i = 0; i < 2; i++) {
            host.client.attack();
            assertEquals(HuntingHornCombat.POKE, s.step);
            host.runTicks(6);
        }
        host.client.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        recital();
        assertEquals(1, player().getEffect(MobEffects.ABSORPTION).getAmplifier()); // blue, blue: endurance
        // With shift held again the special replays the last recital as an encore, and the
        // absorption must then run past 3000 ticks.
        host.client.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        special(2);
        assertEquals(HuntingHornCombat.ENCORE, s.step);
        host.runTicks(30);
        assertTrue(player().getEffect(MobEffects.ABSORPTION).getDuration() > 3000, "twice as long");
    }
}

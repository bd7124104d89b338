/*
 * Checks the dual blades, great sword, long sword and insect glaive against the training dummy. It
 * covers damage numbers, gauges, the steps in each weapon's state and the movement speed changes
 * tied to modes. Each test holds a weapon, places the dummy, drives input through the test client
 * and reads the weapon state and the numbers shown. Expected numbers carry one decimal below ten
 * and are whole from ten up.
 */
package com.zenvoza.wildhunt.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.entity.projectile.KinsectEntity;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Dual blades, great sword, long sword and insect glaive against the training dummy. */
class MeleeWeaponsTest extends WeaponTest {
    /**
     * Movement speed with all modifiers applied; 0.1 is the unmodified value these tests expect.
     */
    private static double speed() {
        return player().getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Test
    void dualBladesAttackLandsTwoCutsOnTheDummy() {
        hold(ModItems.DUAL_BLADES_IRON.get());
        dummy(2);
        host.client.attack();
        host.runTicks(8);
        // Two cuts, 4.0 then 3.6 (0.9 of the first), fill the gauge to 18.
        assertEquals(List.of("4.0", "3.6"), numbers());
        assertEquals(18, DualBladesCombat.state(player()).gauge);
    }

    @Test
    void demonModeNeedsGaugeRaisesDamageAndEndsWhenTheBladesLeaveTheHand() {
        hold(ModItems.DUAL_BLADES_IRON.get());
        dummy(2);
        WeaponState s = DualBladesCombat.state(player());
        special(2);
        assertFalse(s.demonMode, "a tap with an empty gauge");
        host.client.attack();
        host.runTicks(20);
        // 20 ticks after an attack the gauge has charge, so the same tap now enters demon mode.
        special(2);
        assertTrue(s.demonMode);
        // 0.115 is 0.1 raised by 15%, and the 4.0 opening cut becomes 4.6 by the same 15%.
        assertEquals(0.115, speed(), 1e-6);
        host.client.attack();
        host.runTicks(4);
        assertTrue(numbers().contains("4.6"), numbers().toString());
        // Emptying the hand ends demon mode and returns speed to 0.1.
        hold(Items.AIR);
        assertFalse(s.demonMode);
        assertEquals(0.1, speed(), 1e-6);
    }

    @Test
    void bladeDanceNeedsSixtyGaugeWhenTheHoldIsLongEnough() {
        hold(ModItems.DUAL_BLADES_IRON.get());
        dummy(2);
        WeaponState s = DualBladesCombat.state(player());
        s.gauge = 50;
        // A 12-tick hold at gauge 50 does nothing: no dance and no demon mode.
        special(12);
        assertEquals(0, s.step);
        assertFalse(s.demonMode, "a long hold is no tap");
        // At 70 the dance starts at step 4, turns demon mode on and spends 60, leaving 10.
        s.gauge = 70;
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.runTicks(9);
        assertEquals(4, s.step);
        assertTrue(s.demonMode);
        assertEquals(10, s.gauge);
        host.runTicks(30);
        assertTrue(numbers().containsAll(List.of("3.2", "8.3")), numbers().toString()); // whirls, final slam
    }

    @Test
    void greatSwordChargedToTheThirdTierHitsThreeAndAHalfTimesAsHard() {
        hold(ModItems.GREAT_SWORD_IRON.get());
        dummy(2.5);
        // A 50-tick hold reaches the third tier; 9 base damage times 3.6 is 32.4, shown as 32.
        special(50);
        WeaponState s = GreatSwordCombat.state(player());
        assertEquals(GreatSwordCombat.CHARGED, s.step);
        assertEquals(3, s.gauge);
        host.runTicks(7);
        assertEquals(List.of("32"), numbers()); // 9 x 3.6
    }

    @Test
    void aTackleOutOfAChargeKeepsTheChargeAndAReleaseDuringItFiresTheBlow() {
        hold(ModItems.GREAT_SWORD_IRON.get());
        dummy(3);
        double walk = speed();
        WeaponState s = GreatSwordCombat.state(player());
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // 32 ticks of holding reach the second tier, and charging slows walking to 0.4 of normal.
        host.runTicks(32);
        assertEquals(GreatSwordCombat.CHARGE, s.step);
        assertEquals(2, s.gauge);
        assertEquals(walk * 0.4, speed(), 1e-6);
        // Attacking mid-charge tackles: speed comes back, knockback leaves motion unchanged, and a
        // release during the tackle fires the second-tier blow, 9 x 2.8 = 25.2, shown as 25.
        host.client.attack();
        assertEquals(GreatSwordCombat.TACKLE, s.step);
        assertEquals(walk, speed(), 1e-6);
        Vec3 before = player().getDeltaMovement();
        player().knockback(1.0, 1.0, 0.0);
        assertEquals(before, player().getDeltaMovement(), "super armor");
        host.client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.runTicks(12);
        assertEquals(GreatSwordCombat.CHARGED, s.step);
        assertEquals(2, s.gauge);
        host.runTicks(6);
        assertTrue(numbers().contains("25"), numbers().toString()); // 9 x 2.8
    }

    @Test
    void longSwordSlashHitsWithItsDragonElementAndBuildsSpirit() {
        hold(ModItems.LONG_SWORD_VORRATH.get());
        dummy(2.5);
        host.client.attack();
        host.runTicks(5);
        assertEquals(List.of("14"), numbers()); // 12 + 24 x 0.1
        // spiritOf reads the spirit out of the gauge, which also holds a level that levelOf reads.
        assertEquals(8, LongSwordCombat.spiritOf(LongSwordCombat.state(player()).gauge));
    }

    @Test
    void spiritActionsNeedSpiritAndALandedSoulreaverRaisesTheLevel() {
        hold(ModItems.LONG_SWORD_VORRATH.get());
        dummy(2.5);
        WeaponState s = LongSwordCombat.state(player());
        special(2);
        assertEquals(0, s.step, "no spirit");
        // A gauge of 30 pays for step 4 and leaves 5 spirit; steps 5 to 7 each follow a press made
        // 6 ticks after the last.
        s.gauge = 30;
        special(2);
        assertEquals(4, s.step);
        assertEquals(5, LongSwordCombat.spiritOf(s.gauge));
        for (int step = 5; step <= 7; step++) {
            host.runTicks(6);
            special(2);
            assertEquals(step, s.step);
        }
        // Once the final step lands, levelOf reads 1 and the action bar names level 1.
        host.runTicks(10);
        assertEquals(1, LongSwordCombat.levelOf(s.gauge));
        assertEquals("long_sword.wildhunt.level.1", player().getActionBar().getString());
    }

    @Test
    void heldSpecialThrowsTheKinsectWhichBitesTheDummyFromTheFrontForRed() {
        hold(ModItems.INSECT_GLAIVE_VORRATH.get());
        dummy(4);
        // A 10-tick hold throws the kinsect, and demonMode reads true while it is out.
        special(10);
        WeaponState s = InsectGlaiveCombat.state(player());
        assertTrue(s.demonMode);
        host.runTicks(5);
        assertEquals(List.of("3.8"), numbers()); // 11 x 0.35
        assertEquals(InsectGlaiveCombat.RED, InsectGlaiveCombat.extracts(s));
        // 15 more ticks bring it back: the flag clears and no kinsect entity remains within 30
        // blocks.
        host.runTicks(15);
        assertFalse(s.demonMode, "the kinsect is back");
        assertTrue(player().serverLevel().getEntitiesOfClass(KinsectEntity.class,
                player().getBoundingBox().inflate(30)).isEmpty());
    }

    @Test
    void tappedSpecialVaultsAndAnAttackInTheAirIsAnAerialUntilLanding() {
        hold(ModItems.INSECT_GLAIVE_VORRATH.get());
        dummy(2.5);
        WeaponState s = InsectGlaiveCombat.state(player());
        // A 2-tick tap vaults upward at more than 0.5 per tick, and an attack in the air counts
        // one aerial.
        special(2);
        assertEquals(InsectGlaiveCombat.VAULT, s.step);
        assertTrue(player().getDeltaMovement().y > 0.5, "leaps");
        host.client.attack();
        assertEquals(InsectGlaiveCombat.AERIAL, s.step);
        assertEquals(1, s.aerials);
        // 40 ticks are enough to land, which resets both the step and the aerial count.
        host.runTicks(40);
        assertEquals(InsectGlaiveCombat.IDLE, s.step);
        assertEquals(0, s.aerials);
    }

    @Test
    void allThreeExtractsRaiseDamageAndSpeedUntilTheGlaiveIsPutAway() {
        hold(ModItems.INSECT_GLAIVE_VORRATH.get());
        dummy(2.5);
        for (int colour : new int[] {InsectGlaiveCombat.RED, InsectGlaiveCombat.WHITE, InsectGlaiveCombat.ORANGE}) {
            // All three colours at once give the triple state: speed 0.13 (0.1 raised by 30%) and
            // super armour.
            InsectGlaiveCombat.giveExtract(player(), colour);
        }
        assertEquals("hud.wildhunt.glaive.triple", player().getActionBar().getString());
        assertEquals(0.13, speed(), 1e-6);
        assertTrue(InsectGlaiveCombat.hasSuperArmor(player()));
        host.client.attack();
        host.runTicks(7);
        assertEquals(List.of("18"), numbers()); // 11 x 1.25 x 1.15 + 2.4
        // Putting the glaive away drops every extract, and speed returns to 0.1.
        hold(Items.AIR);
        assertEquals(0, InsectGlaiveCombat.extracts(InsectGlaiveCombat.state(player())));
        assertEquals(0.1, speed(), 1e-6);
    }
}

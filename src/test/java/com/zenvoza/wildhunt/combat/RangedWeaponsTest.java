/*
 * Drives the hunter bow and the heavy bowgun with simulated client input against training dummies
 * spawned in front of the player, and checks projectile counts, weapon state and the floating
 * damage numbers. Each test holds a weapon, places dummies at set distances, then presses keys and
 * advances ticks. The assertions read the per-player WeaponState from the combat class, whose step
 * names the current move. For the bowgun, the gauge packs the ammo kind and the clip count, and a
 * test can write it directly as ordinal times 32 plus the clip.
 */
package com.zenvoza.wildhunt.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.entity.npc.TrainingDummyEntity;
import com.zenvoza.wildhunt.entity.projectile.ClusterShellEntity;
import com.zenvoza.wildhunt.entity.projectile.IceArrowEntity;
import com.zenvoza.wildhunt.entity.projectile.StickyShellEntity;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The hunter bow and the bowguns against the training dummy. */
class RangedWeaponsTest extends WeaponTest {
    /**
     * Counts entities of one class within 60 blocks of the player's box, so projectiles still in
     * flight or clinging are seen; zero means every one has been removed.
     */
    private static int count(Class<? extends Entity> kind) {
        return player().serverLevel().getEntitiesOfClass(kind, player().getBoundingBox().inflate(60)).size();
    }

    /**
     * Puts a stack in a given inventory slot rather than the hand, so the bowgun must find its
     * ammo in the bag.
     */
    private static void give(int slot, ItemStack stack) {
        player().getInventory().setItem(slot, stack);
    }

    @Test
    void bowDrawnToFullLoosesFourIceArrowsAtTheDummy() {
        hold(ModItems.BOW_MAEGROTH.get());
        dummy(4);
        // Holding the use key 36 ticks is a full draw; the release looses four arrows at once, and
        // two ticks later all have struck and vanished.
        special(36);
        assertEquals(4, count(IceArrowEntity.class));
        host.runTicks(2);
        // Each arrow hits for 8.625 + 2.6 = 11.225, shown rounded as 11, one entry per hit.
        assertEquals(List.of("11", "11", "11", "11"), numbers()); // 7.5 x 1.15 + ice 26 x 0.1
        assertEquals(0, count(IceArrowEntity.class));
    }

    @Test
    void attackWhileDrawingLoosesAPowerVolleyOrAtFullDrawThePiercer() {
        hold(ModItems.BOW_MAEGROTH.get());
        dummy(3);
        dummy(6);
        WeaponState s = HunterBowCombat.state(player());
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.runTicks(10);
        // An attack 10 ticks into a draw turns it into the power step at gauge 2.
        host.client.attack();
        assertEquals(HunterBowCombat.POWER, s.step);
        assertEquals(2, s.gauge);
        assertEquals(4, count(IceArrowEntity.class)); // charge 1: two more than the rapid volley
        host.client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.runTicks(30);
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The second draw is held 36 ticks to full draw, where the same attack gives the piercer
        // instead.
        host.runTicks(36);
        host.client.attack();
        assertEquals(HunterBowCombat.PIERCER, s.step);
        // The piercer has a wind-up: no arrow exists 11 ticks after the attack, and by 14 ticks it
        // has gone through both dummies.
        host.runTicks(11);
        assertEquals(0, count(IceArrowEntity.class), "a wind-up first");
        host.runTicks(3);
        // The second hit is 15% less: 22 x 0.85 = 18.7, shown as 19.
        assertEquals(List.of("22", "19"), numbers()); // 7.5 x 2.6 through the first, 15% less on the second
    }

    @Test
    void bowgunReloadsFromTheAmmoInTheBagAndFires() {
        ItemStack gun = hold(ModItems.HEAVY_BOWGUN_IRON.get());
        give(1, new ItemStack(ModItems.BOWGUN_AMMO_NORMAL.get(), 10));
        dummy(3);
        WeaponState s = BowgunCombat.state(player());
        // With an empty clip an attack starts a reload instead of firing.
        host.client.attack();
        assertEquals(BowgunCombat.RELOAD, s.step);
        host.runTicks(32);
        // After 32 ticks the clip holds 6, taken from the 10 in slot 1, which leaves 4.
        assertEquals(6, BowgunCombat.clipOf(s.gauge));
        assertEquals(4, player().getInventory().getItem(1).getCount());
        host.client.attack();
        host.tick();
        assertEquals(List.of("4.2"), numbers()); // 6 x 0.7 inside five blocks
        assertEquals(5, BowgunCombat.clipOf(s.gauge));
        // Each shot costs the gun one point of durability.
        assertEquals(1, gun.getDamageValue());
    }

    @Test
    void noAmmoIsRefusedAndATapCyclesOnlyToKindsInStockWhileAHoldAims() {
        hold(ModItems.HEAVY_BOWGUN_IRON.get());
        dummy(3);
        WeaponState s = BowgunCombat.state(player());
        host.client.attack();
        // With no ammo anywhere the attack leaves the gun idle, and the action bar names the
        // missing ammo.
        assertEquals(BowgunCombat.IDLE, s.step);
        assertEquals("bowgun.wildhunt.no_ammo", player().getActionBar().getString());
        // A one-tick tap of use cycles ammo; with no kind in stock it only reports that.
        special(1);
        assertEquals("bowgun.wildhunt.only_ammo", player().getActionBar().getString());
        give(5, new ItemStack(ModItems.BOWGUN_AMMO_STICKY.get(), 3));
        // Once sticky shells are in the bag, the tap switches to them with an empty clip.
        special(1);
        assertEquals(BowgunCombat.SWITCH, s.step);
        assertEquals(AmmoType.STICKY, BowgunCombat.ammoOf(s.gauge));
        assertEquals(0, BowgunCombat.clipOf(s.gauge));
        double walk = player().getAttributeValue(Attributes.MOVEMENT_SPEED);
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.runTicks(6);
        assertTrue(BowgunCombat.isAiming(s));
        // Holding use for 6 ticks aims, which cuts walking speed to 45% of what it was before.
        assertEquals(walk * 0.45, player().getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void aClusterShellBurstsOnTheDummyAndAStickyShellClingsThenBlows() {
        hold(ModItems.HEAVY_BOWGUN_IRON.get());
        TrainingDummyEntity dummy = dummy(3);
        WeaponState s = BowgunCombat.state(player());
        // Loads one cluster shell straight into the gauge, skipping the reload.
        s.gauge = AmmoType.CLUSTER.ordinal() * 32 + 1;
        host.client.attack();
        host.tick();
        // 6 x 2.4 = 14.4, shown as 14; the shell bursts on the hit, so none is left.
        assertEquals(List.of("14"), numbers()); // 6 x 2.4
        assertEquals(0, count(ClusterShellEntity.class));
        host.runTicks(30);
        s.gauge = AmmoType.STICKY.ordinal() * 32 + 1;
        host.client.attack();
        host.runTicks(30);
        // Thirty ticks after firing, the sticky shell is still there and has dealt nothing.
        assertEquals(1, count(StickyShellEntity.class));
        assertTrue(numbers().isEmpty());
        host.runTicks(12);
        // Twelve ticks later it blows up, slows the dummy and is removed.
        assertEquals(List.of("9.6"), numbers()); // 6 x 1.6
        assertTrue(dummy.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(0, count(StickyShellEntity.class));
    }
}

/*
 * Tests turf wars, fights between free turf fighters of different species. They are driven through
 * /wildhunt turf commands and by ticking the test host. Mobs are spawned at height 64 near the
 * origin. Each encounter is followed through its face-off, dominance and retreat timings using the
 * action bar text, each mob's target and TurfWars.inTurfWar. The player watches in creative mode
 * and switches to survival only to wound a fighter. After each test, any war is stopped, every
 * other entity in the area is discarded, and the player is put back in survival at full health.
 */
package com.zenvoza.wildhunt.turf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TurfTest extends HostTest {
    /**
     * Spans 60 blocks out from the origin on both horizontal axes and y 40 to 100, around the
     * spawn height of 64, so cleanup also catches mobs that moved away.
     */
    private static final AABB AREA = new AABB(-60, 40, -60, 60, 100, 60);

    /**
     * Places the mob at height 64 with yaw and pitch 0 and adds it to the player's level. Callers
     * tick afterwards so that commands and searches can find it.
     */
    private <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(host.player.level());
        mob.moveTo(x, 64, z, 0, 0);
        host.player.level().addFreshEntity(mob);
        return mob;
    }

    /**
     * Gives an empty string when no action bar text is set, so assertions can compare without a
     * null check.
     */
    private String actionBar() {
        return host.player.getActionBar() == null ? "" : host.player.getActionBar().getString();
    }

    @BeforeEach
    void watch() {
        // Creative players are not targeted by vanilla mobs, which keeps the fighters' targets on
        // each other.
        host.player.setGameMode(GameType.CREATIVE);
    }

    @AfterEach
    void clear() {
        host.command("/wildhunt turf stop");
        // Discards everything in the area except the player, including intruders that a command
        // spawned.
        host.player.level().getEntitiesOfClass(Entity.class, AREA, e -> e != host.player).forEach(Entity::discard);
        host.player.setGameMode(GameType.SURVIVAL);
        host.player.setHealth(host.player.getMaxHealth());
        host.tick();
    }

    /**
     * Ashfang at (0.5, 12.5) and Vorrath 12 blocks east. The start command names both and shows
     * face_off, and after FACE_TICKS + 1 they target each other. With Vorrath at 10% health, the
     * retreat text appears within DOMINANCE_TICKS + 2 and Ashfang drops its target. After
     * RETREAT_TICKS + 100 more, Vorrath has left the war and is over 30 blocks away.
     */
    @Test
    void turfStartSetsTwoFightersOnEachOtherAndTheBeatenOneYields() {
        Mob ashfang = spawn(ModEntities.ASHFANG.get(), 0.5, 12.5);
        Mob vorrath = spawn(ModEntities.VORRATH.get(), 12.5, 12.5);
        host.tick();
        assertEquals("Turf war: entity.wildhunt.ashfang and entity.wildhunt.vorrath.", host.command("/wildhunt turf start"));
        assertTrue(TurfWars.inTurfWar(ashfang) && TurfWars.inTurfWar(vorrath));
        assertEquals("turf.wildhunt.face_off", actionBar());
        host.runTicks(TurfEncounter.FACE_TICKS + 1);
        assertSame(vorrath, ashfang.getTarget());
        assertSame(ashfang, vorrath.getTarget());

        // Set directly rather than through fighting, so which side is beaten does not depend on
        // how the fight goes.
        vorrath.setHealth(vorrath.getMaxHealth() * 0.1F);
        host.runTicks(TurfEncounter.DOMINANCE_TICKS + 2);
        assertEquals("turf.wildhunt.retreat", actionBar());
        assertEquals(null, ashfang.getTarget());
        host.runTicks(TurfEncounter.RETREAT_TICKS + 100);
        assertFalse(TurfWars.inTurfWar(vorrath));
        assertTrue(vorrath.distanceTo(ashfang) > 30, "the beaten one did not run: " + vorrath.distanceTo(ashfang));
    }

    @Test
    void forceCommandsRefuseWithoutTwoSpeciesAndAnIntruderLeavesAfterItsFight() {
        assertEquals("Need two free turf fighters within 64 blocks; found 0.", host.command("/wildhunt turf start"));
        assertEquals("No free turf fighter within 96 blocks.", host.command("/wildhunt turf intruder"));
        spawn(ModEntities.ASHFANG.get(), 0.5, 12.5);
        spawn(ModEntities.ASHFANG.get(), 12.5, 12.5);
        host.tick();
        assertEquals("The fighters here are all one species; a species does not fight its own.",
                host.command("/wildhunt turf start"));
        // Clears the two Ashfang so they are not counted as free fighters in the intruder part.
        host.player.level().getEntitiesOfClass(Mob.class, AREA).forEach(Entity::discard);

        Mob skarn = spawn(ModEntities.SKARN.get(), 0.5, 12.5);
        host.tick();
        assertTrue(host.command("/wildhunt turf intruder").endsWith(" walks in on entity.wildhunt.skarn."));
        // The intruder is found by its tag because the command spawns it and its species is not
        // given here.
        List<Mob> intruders = host.player.level().getEntitiesOfClass(Mob.class, AREA,
                m -> m.getTags().contains("wildhunt_intruder"));
        assertEquals(1, intruders.size());
        assertTrue(TurfWars.inTurfWar(skarn) && TurfWars.inTurfWar(intruders.get(0)));
        assertEquals("Stopped 1 turf war(s)", host.command("/wildhunt turf stop"));
        assertFalse(TurfWars.inTurfWar(skarn));
        host.runTicks(320);
        assertTrue(intruders.get(0).isRemoved(), "the intruder stayed");
    }

    @Test
    void aHunterWhoWoundsAFighterBreaksTheWarUpAndDrawsItsAnger() {
        Mob ashfang = spawn(ModEntities.ASHFANG.get(), 0.5, 12.5);
        Mob kharzul = spawn(ModEntities.KHARZUL.get(), 12.5, 12.5);
        host.tick();
        host.command("/wildhunt turf start");
        host.runTicks(TurfEncounter.FACE_TICKS + 1);
        host.player.setGameMode(GameType.SURVIVAL);
        // Below 4% of its health a hunter's damage only tips the fight; 12% breaks it up.
        kharzul.hurt(host.player.damageSources().playerAttack(host.player), kharzul.getMaxHealth() * 0.03F);
        assertTrue(TurfWars.inTurfWar(kharzul));
        // Resets the hurt cooldown. Within it, vanilla applies only the amount above the previous
        // hit, here 20% minus 3% of max health.
        kharzul.invulnerableTime = 0;
        kharzul.hurt(host.player.damageSources().playerAttack(host.player), kharzul.getMaxHealth() * 0.2F);
        host.tick();
        assertFalse(TurfWars.inTurfWar(kharzul) || TurfWars.inTurfWar(ashfang));
        assertEquals("turf.wildhunt.broken", actionBar());
        assertSame(host.player, kharzul.getTarget());
    }
}

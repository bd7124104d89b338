/*
 * Checks element damage, per-monster element immunity, hit zones and the client's damage numbers
 * on a Skarn and on the training dummy, using WeaponTest's hold, dummy, spawn and special helpers.
 * The expected numbers carry one decimal below ten.
 */
package com.zenvoza.wildhunt.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.ClientConfig;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Element damage, the monsters' element charts, hit zones and the hit feedback on the client. */
class ElementsAndHitZonesTest extends WeaponTest {
    /** A still Skarn in front of the player, its body turned to {@code yaw} (180: facing the player). */
    private SkarnEntity skarn(float yaw) {
        // Spawned 3.5 blocks out with AI off, so its facing stays where turn puts it.
        SkarnEntity skarn = spawn(ModEntities.SKARN.get(), 3.5);
        skarn.setNoAi(true);
        turn(skarn, yaw);
        return skarn;
    }

    private static void turn(SkarnEntity skarn, float yaw) {
        skarn.setYRot(yaw);
        // Body and head take the yaw too, and a tick lets the new facing take effect before the
        // next swing.
        skarn.yBodyRot = skarn.yHeadRot = yaw;
        host.tick();
    }

    @Test
    void anElementalWeaponAddsItsElementToTheHit() {
        hold(ModItems.DUAL_BLADES_ASHFANG.get());
        dummy(2);
        host.client.attack();
        host.runTicks(8);
        assertEquals(List.of("9.6", "8.8"), numbers()); // 8 + fire 16 x 0.1, then 8 x 0.9 + 1.6
        assertEquals(List.of(0xF4F4F4, 0xF4F4F4), colours());
    }

    @Test
    void aMonsterImmuneToTheElementTakesTheBaseDamageAlone() {
        hold(ModItems.HUNTING_HORN_SKARN.get());
        SkarnEntity skarn = skarn(90); // side on: no zone factor
        host.client.attack();
        host.runTicks(5);
        float byHorn = skarn.getMaxHealth() - skarn.getHealth();
        skarn.setHealth(skarn.getMaxHealth());
        // Clears the hurt cooldown so the direct 9 damage is not reduced by the window left from
        // the horn hit. Equal losses mean the horn's thunder added nothing.
        skarn.invulnerableTime = 0;
        skarn.hurt(player().damageSources().playerAttack(player()), 9F);
        assertEquals(skarn.getMaxHealth() - skarn.getHealth(), byHorn, 1e-4); // thunder x 0 on a Skarn
    }

    @Test
    void theHitZoneColoursTheDamageNumber() {
        hold(ModItems.DUAL_BLADES_IRON.get());
        SkarnEntity skarn = skarn(180);
        host.client.attack();
        host.runTicks(4);
        assertEquals(HitZoned.ZONE_WEAK, skarn.getLastHitZone());
        assertEquals(List.of(0xFFB347), colours());
        // 30 ticks let the first number clear before the Skarn is turned away for the second hit.
        host.runTicks(30);
        turn(skarn, 0);
        host.client.attack();
        host.runTicks(4);
        assertEquals(HitZoned.ZONE_HARD, skarn.getLastHitZone());
        assertEquals(List.of(0x9A9AA6), colours());
    }

    @Test
    void withDamageNumbersTurnedOffHitsLandWithoutANumber() {
        hold(ModItems.DUAL_BLADES_IRON.get());
        dummy(2);
        ClientConfig.DAMAGE_NUMBERS.set(false);
        host.client.attack();
        host.runTicks(8);
        assertTrue(numbers().isEmpty());
        // A gauge of 18 shows both cuts still landed with the numbers turned off.
        assertEquals(18, DualBladesCombat.state(player()).gauge);
    }
}

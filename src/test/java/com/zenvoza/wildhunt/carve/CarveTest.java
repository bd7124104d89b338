/*
 * Checks carving through a test host. A slain Ashfang becomes a carcass that each hunter can carve
 * a fixed number of times, and moving away cuts a carve short. A severed tail gives each hunter
 * one carve. Tests aim at the target, use it, run the carve time and count what reached the
 * inventory, which is emptied before each test.
 */
package com.zenvoza.wildhunt.carve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CarveTest extends HostTest {
    /** What data/wildhunt/loot_table/carves/ashfang.json and ashfang_tail.json can give. */
    private static final Set<String> BODY = Set.of("wildhunt:ashfang_scale", "wildhunt:ashfang_fang", "wildhunt:ember_core");
    private static final Set<String> TAIL = Set.of("wildhunt:ashfang_tail", "wildhunt:ashfang_scale");

    @BeforeEach
    void emptyHands() {
        // Emptied so that carved counts only what this test's carves gave.
        host.player.getInventory().clearContent();
    }

    /** Items in the inventory, as long as all are among {@code allowed}; -1 otherwise. */
    private static int carved(Set<String> allowed) {
        // Any stack from outside allowed makes the whole result -1, which fails both the equality
        // and the greater-than checks; for example, two scales and a fang give 3.
        int n = 0;
        for (ItemStack stack : host.player.getInventory().items) {
            if (stack.isEmpty()) continue;
            if (!allowed.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())) return -1;
            n += stack.getCount();
        }
        return n;
    }

    private static String actionBar() {
        return host.player.getActionBar() == null ? "" : host.player.getActionBar().getString();
    }

    /** An Ashfang slain beside the player, ticked until it lies as a carcass. */
    private static AshfangEntity carcass() {
        ServerPlayer p = host.player;
        AshfangEntity beast = ModEntities.ASHFANG.get().create(p.serverLevel());
        // Placed four blocks along +z and turned to yaw 180, so it faces back toward the player.
        beast.moveTo(p.getX(), p.getY(), p.getZ() + 4, 180, 0);
        p.serverLevel().addFreshEntity(beast);
        host.tick();
        host.client.aimAt(beast);
        host.client.use(); // alive: nothing to carve yet
        assertEquals(0, carved(BODY));
        // Damage far beyond its health kills it in one hit, and DEATH_TICKS plus one tick lets the
        // death finish into a carcass.
        beast.hurt(p.damageSources().playerAttack(p), 1e6f);
        host.runTicks(AshfangEntity.DEATH_TICKS + 1);
        assertTrue(beast.isCarcass());
        return beast;
    }

    private static void use(net.minecraft.world.entity.Entity target) {
        host.client.aimAt(target);
        host.client.use();
    }

    @Test
    void usingASlainMonstersCarcassCarvesItsLootIntoTheInventory() {
        AshfangEntity beast = carcass();
        use(beast);
        assertTrue(actionBar().startsWith("carve.wildhunt.carving"), actionBar());
        host.runTicks(AshfangEntity.CARVE_TICKS);
        assertTrue(carved(BODY) > 0, host.player.getInventory().items.toString());
        // Discarded so the carcass does not linger into later tests.
        beast.discard();
    }

    @Test
    void eachHunterCarvesACarcassThreeTimesAndWalkingAwayCutsACarveShort() {
        AshfangEntity beast = carcass();
        use(beast);
        // Moving twelve blocks away before the carve time runs out interrupts the carve, and it
        // yields nothing.
        host.player.teleportTo(host.player.getX(), host.player.getY(), host.player.getZ() - 12);
        host.runTicks(AshfangEntity.CARVE_TICKS);
        assertEquals("carve.wildhunt.interrupted", actionBar());
        assertEquals(0, carved(BODY));

        host.player.teleportTo(host.player.getX(), host.player.getY(), host.player.getZ() + 12);
        host.tick();
        int got = 0;
        // Each of the CARVES_PER_HUNTER carves must add items, so got rises every round; one more
        // use finds nothing left and changes nothing.
        for (int i = 0; i < AshfangEntity.CARVES_PER_HUNTER; i++) {
            use(beast);
            host.runTicks(AshfangEntity.CARVE_TICKS);
            assertTrue(carved(BODY) > got, "carve " + i);
            got = carved(BODY);
        }
        use(beast);
        assertEquals("carve.wildhunt.nothing_left", actionBar());
        host.runTicks(AshfangEntity.CARVE_TICKS);
        assertEquals(got, carved(BODY));
        beast.discard();
    }

    @Test
    void aSeveredPartGivesEachHunterOneCarve() {
        ServerPlayer p = host.player;
        // Spawned two blocks ahead with a tail item, carving from the carves/ashfang_tail table
        // and with no starting motion.
        SeveredPartEntity part = SeveredPartEntity.spawn(p.serverLevel(), p.position().add(0, 0, 2),
                new ItemStack(ModItems.ASHFANG_TAIL.get()), 2.4f,
                ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/ashfang_tail"), Vec3.ZERO);
        host.runTicks(20); // it hops and lands
        use(part);
        host.runTicks(SeveredPartEntity.CARVE_TICKS);
        // Exactly one item from the tail table: the one carve this hunter gets.
        assertEquals(1, carved(TAIL), p.getInventory().items.toString());
        assertTrue(actionBar().startsWith("carve.wildhunt.carved_part"), actionBar());

        use(part);
        // A second use by the same hunter is refused, and the count stays at 1.
        assertEquals("carve.wildhunt.part_taken", actionBar());
        host.runTicks(SeveredPartEntity.CARVE_TICKS);
        assertEquals(1, carved(TAIL));
    }
}

/*
 * Tests the capture of large beasts. The ashfang helper puts a pitfall at a fixed spot or clears
 * it, spawns an Ashfang there wounded to a share of its health, and ticks five times so a trap can
 * take hold. Tests then give tranquilizer doses by client use or by calling tranq directly, and
 * read the trapped and captured flags and the server's CaptureData records. After each test every
 * entity but the player within 40 blocks of the origin is discarded, and survival mode and full
 * health are restored.
 */
package com.zenvoza.wildhunt.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CaptureTest extends HostTest {
    /**
     * The spot sits inside the cleanup box, so beasts spawned here are discarded after each test.
     */
    private static final BlockPos TRAP = new BlockPos(0, 64, 10);

    /** An Ashfang standing on the spot, wounded to the given share of its health, with a pitfall under it or not. */
    private AshfangEntity ashfang(float health, boolean onTrap) {
        // When onTrap is false the spot is set to air, so a pitfall left by an earlier call cannot
        // hold the beast.
        host.player.level().setBlockAndUpdate(TRAP,
                onTrap ? ModBlocks.PITFALL_TRAP.get().defaultBlockState() : Blocks.AIR.defaultBlockState());
        AshfangEntity a = ModEntities.ASHFANG.get().create(host.player.level());
        a.moveTo(TRAP.getX() + 0.5, TRAP.getY(), TRAP.getZ() + 0.5, 180, 0);
        host.player.level().addFreshEntity(a);
        // Health is set as a share of the maximum, so 0.15 leaves 15 percent.
        a.setHealth(a.getMaxHealth() * health);
        host.runTicks(5);
        return a;
    }

    private String actionBar() {
        Component bar = host.player.getActionBar();
        // An empty action bar reads as an empty string, so the comparisons below never meet null.
        return bar == null ? "" : bar.getString();
    }

    private List<String> chat() {
        return host.player.getReceivedMessages().stream().map(Component::getString).toList();
    }

    @AfterEach
    void clear() {
        host.player.level().getEntitiesOfClass(Entity.class, new AABB(-40, 50, -40, 40, 90, 40),
                e -> e != host.player).forEach(Entity::discard);
        host.player.setGameMode(GameType.SURVIVAL);
        host.player.setHealth(host.player.getMaxHealth());
        host.tick();
    }

    @Test
    void aWoundedAshfangInAPitfallTakesTwoTranqBombsAndIsCapturedIntoTheRecords() {
        AshfangEntity a = ashfang(0.15F, true);
        assertTrue(a.isTrapped());
        CaptureData.Research research = CaptureData.get(host.server).research(
                ResourceLocation.parse("wildhunt:ashfang"));
        // The same record object is read again at the end, so its capture count must rise by one
        // in place.
        int before = research.captures;
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TRANQ_BOMB.get(), 2));
        host.tick();
        host.client.aimAt(a);
        host.client.use();
        host.runTicks(20);
        // Each throw uses one bomb, leaving one of the two.
        assertEquals(1, host.player.getMainHandItem().getCount());
        // The first dose is not enough, and the action bar asks for one more.
        assertEquals("capture.wildhunt.one_more", actionBar());
        assertFalse(a.isCaptured());
        host.client.aimAt(a);
        host.client.use();
        host.runTicks(20);
        assertTrue(a.isCaptured());
        // After the captured countdown the beast is gone from the world.
        host.runTicks(AshfangEntity.CAPTURED_TICKS);
        assertTrue(a.isRemoved());

        CaptureData.Captured c = CaptureData.get(host.server).get(a.getUUID());
        assertNotNull(c);
        assertEquals("wildhunt:ashfang", c.species.toString());
        assertEquals(CaptureData.Status.STORED, c.status);
        assertEquals(host.player.getUUID(), c.capturer);
        assertEquals(before + 1, research.captures);
        // With no hall present the capture is stored, and both messages must reach chat.
        assertTrue(chat().containsAll(List.of("capture.wildhunt.registered", "capture.wildhunt.stored_no_hall")),
                chat().toString());
    }

    @Test
    void aBeastSavedDuringItsCaptureCountdownIsStillTakenAwayOnceLoaded() {
        host.player.setGameMode(GameType.CREATIVE);
        for (EntityType<? extends Mob> type : List.of(ModEntities.ASHFANG.get(), ModEntities.SKARN.get(),
                ModEntities.KHARZUL.get(), ModEntities.VORRATH.get())) {
            Mob beast = type.create(host.player.level());
            beast.moveTo(TRAP.getX() + 0.5, TRAP.getY(), TRAP.getZ() + 0.5, 180, 0);
            host.player.level().addFreshEntity(beast);
            host.runTicks(5);
            beast.setHealth(beast.getMaxHealth() * 0.1F);
            ((Capturable) beast).trap(beast.blockPosition(), 300);
            ((Capturable) beast).tranq(null);
            ((Capturable) beast).tranq(null);
            CompoundTag saved = beast.saveWithoutId(new CompoundTag());
            beast.discard();
            Mob loaded = type.create(host.player.level());
            loaded.load(saved);
            host.player.level().addFreshEntity(loaded);
            // One tick past the countdown, each loaded copy must be removed, which shows the
            // countdown survives the save.
            host.runTicks(AshfangEntity.CAPTURED_TICKS + 1);
            assertTrue(loaded.isRemoved(), type.toString());
        }
    }

    @Test
    void tranqsNeedAWoundedBeastAndATrapButADoseWaitsForTheTrap() {
        host.player.setGameMode(GameType.CREATIVE);
        AshfangEntity healthy = ashfang(1.0F, true);
        assertTrue(healthy.isTrapped());
        healthy.tranq(host.player);
        healthy.tranq(host.player);
        // Two doses on a beast at full health are refused, and it stays trapped and uncaptured.
        assertEquals("capture.wildhunt.too_strong", actionBar());
        assertFalse(healthy.isCaptured());
        assertTrue(healthy.isTrapped());
        healthy.discard();

        AshfangEntity wounded = ashfang(0.15F, false);
        wounded.tranq(host.player);
        // Without a trap the dose is held: the action bar asks for a trap, and capture follows
        // within two ticks of the pitfall being placed.
        assertEquals("capture.wildhunt.needs_trap", actionBar());
        wounded.tranq(host.player);
        assertFalse(wounded.isCaptured());
        host.player.level().setBlockAndUpdate(TRAP, ModBlocks.PITFALL_TRAP.get().defaultBlockState());
        host.runTicks(2);
        assertTrue(wounded.isCaptured(), "the waiting dose did not take it when trapped");
        CaptureData.Captured c = CaptureData.get(host.server).get(wounded.getUUID());
        assertNotNull(c);
        // A capture finished by the waiting dose records no capturer.
        assertNull(c.capturer);
    }

    @Test
    void aTrappedBeastBreaksFreeAfterFifteenSecondsAndTheTrapCannotHoldItAgainAtOnce() {
        host.player.setGameMode(GameType.CREATIVE);
        AshfangEntity a = ashfang(1.0F, true);
        assertTrue(a.isTrapped());
        // The helper already ran 5 ticks, so the beast is still trapped 295 ticks after spawning
        // and free by 315, around the 300 ticks of fifteen seconds.
        host.runTicks(290);
        assertTrue(a.isTrapped());
        host.runTicks(20);
        assertFalse(a.isTrapped());
        // Moved back onto the pitfall, the beast is not held again within twenty ticks.
        a.moveTo(TRAP.getX() + 0.5, TRAP.getY(), TRAP.getZ() + 0.5);
        host.runTicks(20);
        assertFalse(a.isTrapped());
    }
}

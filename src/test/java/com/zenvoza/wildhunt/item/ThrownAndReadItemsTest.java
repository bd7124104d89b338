/*
 * Tests two items that act on use: the tranq bomb, which is thrown, and the hunter's notebook,
 * which opens a screen. The bomb tests set up a Skarn that is trapped and at a tenth of its
 * health, then count the TranqBombEntity instances near the player to see a bomb fly and burst.
 * The action bar key shows how many doses the capture still needs. clearUp removes the Skarn,
 * closes any screen and returns the player to survival with an empty inventory, so game mode and
 * bombs do not leak into later tests.
 */
package com.zenvoza.wildhunt.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.NotebookScreen;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;
import com.zenvoza.wildhunt.entity.projectile.TranqBombEntity;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The tranq bomb (thrown) and the hunter's notebook (read). */
class ThrownAndReadItemsTest extends HostTest {
    /**
     * Set by trappedWeakSkarn and discarded after each test.
     */
    private SkarnEntity skarn;

    @AfterEach
    void clearUp() {
        if (skarn != null) skarn.discard();
        host.client.setScreen(null);
        host.player.setGameMode(GameType.SURVIVAL);
        host.player.getInventory().clearContent();
        host.tick();
    }

    /**
     * Returns the same stack it puts in the hand, so the test can watch its count drop as bombs
     * are thrown.
     */
    private static ItemStack hold(ItemStack stack) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.tick();
        return stack;
    }

    /** A Skarn 4.5 blocks ahead, caught in a trap and worn down to a tenth of its health. */
    private SkarnEntity trappedWeakSkarn() {
        skarn = ModEntities.SKARN.get().create(host.player.serverLevel());
        // The Skarn is 4.5 blocks away along +Z, with yaw 180 turning it back toward the player.
        skarn.moveTo(host.player.getX(), host.player.getY(), host.player.getZ() + 4.5, 180F, 0F);
        host.player.serverLevel().addFreshEntity(skarn);
        // A few ticks let the Skarn settle into the level before it is trapped.
        host.runTicks(3);
        skarn.trap(skarn.blockPosition(), 400);
        // At a tenth of its health and caught for 400 ticks, the Skarn is in the state where bomb
        // doses can capture it.
        skarn.setHealth(skarn.getMaxHealth() * 0.1F);
        return skarn;
    }

    private static int bombsInFlight() {
        // Any bomb within 30 blocks of the player counts as still in flight; zero means every
        // thrown bomb has burst or left that box.
        return host.player.serverLevel().getEntitiesOfClass(TranqBombEntity.class,
                host.player.getBoundingBox().inflate(30)).size();
    }

    @Test
    void aThrownTranqBombIsUsedUpAndTwoDosesCaptureATrappedWeakSkarn() {
        ItemStack bombs = hold(new ItemStack(ModItems.TRANQ_BOMB.get(), 3));
        trappedWeakSkarn();
        host.client.aimAt(skarn);
        host.client.use();
        // In survival, one throw takes one bomb from the stack, leaving 3 − 1 = 2.
        assertEquals(2, bombs.getCount());
        assertEquals(1, bombsInFlight());
        host.runTicks(3);
        assertEquals(0, bombsInFlight());
        // One dose is not enough: the action bar asks for one more, and the second throw completes
        // the capture.
        assertEquals("capture.wildhunt.one_more", host.player.getActionBar().getString());
        host.client.use();
        host.runTicks(3);
        assertTrue(skarn.isCaptured());
    }

    @Test
    void aBombBurstingOutOfReachDosesNothingAndACreativeThrowerKeepsIt() {
        ItemStack bombs = hold(new ItemStack(ModItems.TRANQ_BOMB.get(), 3));
        trappedWeakSkarn();
        host.player.setGameMode(GameType.CREATIVE);
        // The aim is 10 blocks west at the ground, well away from the Skarn, which stands along
        // +Z.
        host.client.aimAt(BlockPos.containing(host.player.getX() - 10, 63, host.player.getZ()), Direction.UP);
        host.client.use();
        host.runTicks(20);
        assertEquals(0, bombsInFlight());
        // Throwing in creative does not use up a bomb, so the stack still holds 3.
        assertEquals(3, bombs.getCount());
        host.player.setGameMode(GameType.SURVIVAL);
        host.client.aimAt(skarn);
        host.client.use();
        host.runTicks(3);
        // The creative bomb burst out of reach, so this survival hit is the first dose that
        // counts.
        assertFalse(skarn.isCaptured(), "the first bomb missed: one dose only");
        assertEquals("capture.wildhunt.one_more", host.player.getActionBar().getString());
    }

    @Test
    void usingTheNotebookOpensItsScreen() {
        hold(new ItemStack(ModItems.HUNTERS_NOTEBOOK.get()));
        host.client.use();
        assertInstanceOf(NotebookScreen.class, host.client.screen);
        assertEquals("screen.wildhunt.notebook", host.client.screen.getTitle().getString());
    }
}

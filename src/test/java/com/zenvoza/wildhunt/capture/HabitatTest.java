/*
 * Drives the capture habitat through a test host. A captured Ashfang is filed as stored or sent to
 * a pen, the research board's screen stores, brings back and releases it, and the feeding trough
 * feeds it. Each test places the blocks and hall record it needs and makes a capture through
 * HabitatService.onCaptured. It then ticks the server and clicks through the client as a player
 * would. The after-each cleanup resets the habitat level, the capture records and the entities
 * nearby, so the tests do not depend on their order.
 */
package com.zenvoza.wildhunt.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.HabitatScreen;
import com.zenvoza.wildhunt.client.gui.NotebookScreen;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.hall.GuildHallData;
import com.zenvoza.wildhunt.hall.HallPlot;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HabitatTest extends HostTest {
    /**
     * The board and trough sit two blocks either side of the origin, inside the plot box that
     * hallWithHabitat sets.
     */
    private static final BlockPos BOARD = new BlockPos(2, 64, 0);
    private static final BlockPos TROUGH = new BlockPos(-2, 64, 0);
    /** With this anchor the level 1 pen's resident stands at (0, 64, 20). */
    private static final BlockPos ANCHOR = new BlockPos(-37, 63, -18);
    /**
     * The resident's standing point, at the centre of the block the anchor comment names; tests
     * accept any position within 3 blocks of it.
     */
    private static final Vec3 STAND = new Vec3(0.5, 64, 20.5);

    private ServerLevel level() {
        return host.player.serverLevel();
    }

    /** The hall record a built habitat plot leaves (the plot's templates are level data, not shipped). */
    private GuildHallData.Hall hallWithHabitat() {
        // The hall is keyed by dimension and anchor, the same pair clear() passes to find when it
        // resets the plot.
        GuildHallData.Hall hall = GuildHallData.get(host.server).getOrCreate(level().dimension(), ANCHOR, Rotation.NONE);
        GuildHallData.PlotState plot = hall.plot(HallPlot.HABITAT);
        // A level of 1 and a box are all the plot record gets here; clear() puts the level back to
        // 0, so later tests see no habitat.
        plot.level = 1;
        plot.box = new BoundingBox(-20, 60, -20, 20, 75, 40);
        return hall;
    }

    /**
     * Makes a capture as the game would: spawns an Ashfang and sets its health to the given
     * fraction of its maximum, so 0.5 leaves it at half. It then hands the Ashfang to
     * HabitatService and discards it. The record is looked up by the discarded entity's UUID, and
     * the resident later found in the pen carries that same UUID.
     */
    private CaptureData.Captured capture(float health) {
        AshfangEntity a = ModEntities.ASHFANG.get().create(level());
        a.moveTo(5.5, 64, 5.5, 0, 0);
        level().addFreshEntity(a);
        a.setHealth(a.getMaxHealth() * health);
        HabitatService.onCaptured(level(), a, host.player);
        // Discarding after the hand-off means any entity later found under this UUID was placed by
        // the habitat, not left over from the spawn.
        a.discard();
        return CaptureData.get(host.server).get(a.getUUID());
    }

    /**
     * Puts the stack in the main hand and right-clicks the top face of the block at pos. A tick
     * before the click puts the held stack in place, and a tick after it puts the result in place
     * for the assertions.
     */
    private void use(BlockPos pos, ItemStack held) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        host.tick();
        host.client.aimAt(pos, Direction.UP);
        host.client.use();
        host.tick();
    }

    /** Whether bring, store and release can be clicked. */
    private List<Boolean> buttonsActive() {
        // Assumes the first three children are those buttons in that order; a child that is not an
        // AbstractWidget would fail the cast.
        return host.client.screen.children().stream().map(w -> (AbstractWidget) w).limit(3).map(b -> b.active).toList();
    }

    /**
     * Returns an empty string when no action bar message has been shown, so comparisons never meet
     * null; the expected texts are translation keys.
     */
    private String actionBar() {
        return host.player.getActionBar() == null ? "" : host.player.getActionBar().getString();
    }

    /**
     * Runs after every test: closes any screen, drops the habitat back to level 0 if a hall exists
     * and removes every capture record. It also discards every entity but the player in a box wide
     * enough to cover the spawn point and the pen.
     */
    @AfterEach
    void clear() {
        host.client.setScreen(null);
        GuildHallData.Hall hall = GuildHallData.get(host.server).find(level().dimension(), ANCHOR);
        if (hall != null) hall.plot(HallPlot.HABITAT).level = 0;
        CaptureData data = CaptureData.get(host.server);
        // Removes through a copy, so data.remove never alters the collection being walked.
        new ArrayList<>(data.captured()).forEach(c -> data.remove(c.id));
        level().getEntitiesOfClass(Entity.class, new AABB(-40, 50, -40, 40, 90, 80), e -> e != host.player)
                .forEach(Entity::discard);
        // One tick lets the discards and resets take effect before the next test starts.
        host.tick();
    }

    @Test
    void boardAndNotebookOpenTheirScreensAndWithoutAHabitatTheTroughRefusesFood() {
        level().setBlockAndUpdate(BOARD, ModBlocks.RESEARCH_BOARD.get().defaultBlockState());
        level().setBlockAndUpdate(TROUGH, ModBlocks.FEEDING_TROUGH.get().defaultBlockState());
        // With no habitat plot set up, the capture goes straight to STORED.
        assertEquals(CaptureData.Status.STORED, capture(1.0F).status);
        use(BOARD, ItemStack.EMPTY);
        assertInstanceOf(HabitatScreen.class, host.client.screen);
        // Kept by the Guild and no habitat here: nothing to bring, store or release.
        assertEquals(List.of(false, false, false), buttonsActive());
        host.client.setScreen(null);

        // The trough refuses and all three beef stay in hand.
        use(TROUGH, new ItemStack(Items.BEEF, 3));
        assertEquals("screen.wildhunt.habitat.no_habitat", actionBar());
        assertEquals(3, host.player.getMainHandItem().getCount());

        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HUNTERS_NOTEBOOK.get()));
        host.tick();
        // Aims upward, away from the board and the trough, so the click opens the notebook.
        host.client.aimAt(host.player.blockPosition().above(5), Direction.DOWN);
        host.client.use();
        host.tick();
        assertInstanceOf(NotebookScreen.class, host.client.screen);
    }

    @Test
    void aCaptureGoesToAFreePenWhereItStandsCaptiveIsLeashedAndHeals() {
        // With a level 1 habitat, a half-health capture takes the first pen, slot 0.
        hallWithHabitat();
        CaptureData.Captured c = capture(0.5F);
        assertEquals(CaptureData.Status.HABITAT, c.status);
        assertEquals(0, c.slot);
        // 40 ticks give the habitat time to place the resident, which is then found by the
        // capture's UUID.
        host.runTicks(40);
        AshfangEntity resident = (AshfangEntity) level().getEntity(c.id);
        assertNotNull(resident);
        assertTrue(resident.isCaptive());
        assertTrue(resident.position().distanceTo(STAND) < 3);
        // hurt returning false means the player's attack is refused outright.
        assertFalse(resident.hurt(host.player.damageSources().playerAttack(host.player), 10));

        // Moved about 36 blocks from its stand (z -15.5 against 20.5) but still inside the plot
        // box; 21 ticks later it must be back within 3 blocks.
        resident.teleportTo(0.5, 64, -15.5);
        host.runTicks(21);
        assertTrue(resident.position().distanceTo(STAND) < 3, "not put back in its pen");
        // It was captured at half health, so 220 more ticks in the pen must raise its health.
        float hurt = resident.getHealth();
        host.runTicks(220);
        assertTrue(resident.getHealth() > hurt, "not healed in the pen");
    }

    @Test
    void theTroughFeedsAHungryResidentThenRefusesWhileItIsFed() {
        hallWithHabitat();
        level().setBlockAndUpdate(TROUGH, ModBlocks.FEEDING_TROUGH.get().defaultBlockState());
        // Captured at full health, so only hunger decides whether the trough feeds it.
        CaptureData.Captured c = capture(1.0F);
        host.runTicks(40);
        CaptureData.Research research = CaptureData.get(host.server).research(c.species);
        // Research progress before feeding; one feed must add exactly 2.
        int studied = research.progress;
        use(TROUGH, new ItemStack(Items.BEEF, 3));
        assertEquals("capture.wildhunt.fed", actionBar());
        assertTrue(c.fedUntil > level().getGameTime());
        assertEquals(studied + 2, research.progress);
        // A feed takes one beef, so 3 becomes 2.
        int left = host.player.getMainHandItem().getCount();
        assertEquals(2, left);

        // Offers the remaining 2 while fedUntil is still ahead of the game time; the refusal
        // leaves the count unchanged.
        use(TROUGH, new ItemStack(Items.BEEF, left));
        assertEquals("capture.wildhunt.not_hungry", actionBar());
        assertEquals(left, host.player.getMainHandItem().getCount());
    }

    @Test
    void theBoardStoresBringsBackAndReleasesACapture() {
        hallWithHabitat();
        level().setBlockAndUpdate(BOARD, ModBlocks.RESEARCH_BOARD.get().defaultBlockState());
        CaptureData.Captured c = capture(1.0F);
        host.runTicks(40);
        // The resident stands in its pen before the board is used.
        assertNotNull(level().getEntity(c.id));

        use(BOARD, ItemStack.EMPTY);
        // It is already in the pen, so only store and release can be clicked.
        assertEquals(List.of(false, true, true), buttonsActive());
        assertTrue(host.client.clickButton("screen.wildhunt.habitat.store"));
        host.tick();
        assertEquals(CaptureData.Status.STORED, c.status);
        // Storing removes the entity from the level but keeps the record with status STORED.
        assertNull(level().getEntity(c.id));

        // Now stored, so bring is enabled and store is not.
        assertEquals(List.of(true, false, true), buttonsActive());
        assertTrue(host.client.clickButton("screen.wildhunt.habitat.bring"));
        host.runTicks(40);
        assertEquals(CaptureData.Status.HABITAT, c.status);
        assertNotNull(level().getEntity(c.id));

        // Release needs a confirm click, and only after it is the record deleted.
        assertTrue(host.client.clickButton("screen.wildhunt.habitat.release"));
        assertTrue(host.client.clickButton("screen.wildhunt.habitat.confirm"));
        host.tick();
        assertNull(CaptureData.get(host.server).get(c.id));
        // The freed beast stays in the world with the departing tag and must remove itself within
        // 420 ticks.
        Entity freed = level().getEntity(c.id);
        assertNotNull(freed);
        assertTrue(freed.getTags().contains("wildhunt_departing"));
        host.runTicks(420);
        assertTrue(freed.isRemoved(), "the released one did not leave");
    }
}

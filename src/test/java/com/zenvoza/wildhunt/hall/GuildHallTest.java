/*
 * Drives guild-hall behaviour through the test host: the hall tab and the build packet, blocks
 * placed on a hall's land, and the canteen and garden services. Tests that need a hall call
 * hallHere, which registers a record in the server's GuildHallData with a main box around the
 * player. The hall field keeps that record so noHall can remove it after each test, and noHall
 * also empties the inventory. raise sends the build payload, ticks once and returns the newest
 * chat message, so the tests compare translation keys rather than rendered text.
 */
package com.zenvoza.wildhunt.hall;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.GuildScreen;
import com.zenvoza.wildhunt.entity.npc.GuildChefEntity;
import com.zenvoza.wildhunt.hub.GuildHub;
import com.zenvoza.wildhunt.network.HallActionPayload;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GuildHallTest extends HostTest {
    /**
     * Set by hallHere; null in tests that never create a hall, so noHall skips the removal.
     */
    GuildHallData.Hall hall;

    @AfterEach
    void noHall() {
        // The record lives in data shared by the whole server, so it is removed here rather than
        // left for later tests to find.
        if (hall != null) GuildHallData.get(host.server).halls().remove(hall);
        hall = null;
        // Clears the herb patches, herbs, bones and coins the tests hand out.
        host.player.getInventory().clearContent();
    }

    /** What the hall tab's build button sends; returns the reply. */
    String raise(String plot) {
        // The payload goes to the server the same way a click would, and the reply only exists
        // after the server has handled it on the next tick.
        PacketDistributor.sendToServer(new HallActionPayload(plot, 0));
        host.tick();
        var all = host.player.getReceivedMessages();
        // Only the newest message is read, so a call that says nothing returns the reply before
        // it; the unknown-plot check counts messages for that reason.
        return all.get(all.size() - 1).getString();
    }

    /** A hall record as generation leaves one, its main building around the player. */
    void hallHere() {
        BlockPos at = host.player.blockPosition();
        // The anchor sits five blocks along +z from the player, with no rotation.
        hall = GuildHallData.get(host.server).getOrCreate(Level.OVERWORLD, at.offset(0, 0, 5), Rotation.NONE);
        // The box reaches 10 blocks each way horizontally and runs from 2 below to 10 above the
        // player, so a block placed two blocks east at foot height falls inside it.
        hall.mainBox = BoundingBox.fromCorners(at.offset(-10, -2, -10), at.offset(10, 10, 10));
    }

    /** A right (use) or left (attack) click on the top of a block. */
    void click(BlockPos pos, boolean use) {
        // With the UP face aimed at, a use puts the held block on top of pos.
        host.client.aimAt(pos, Direction.UP);
        if (use) host.client.use();
        else host.client.attack();
        host.tick();
    }

    /**
     * The box is 2r+1 by 4 by 2r+1 blocks starting at p's height; for example around(stove, 3)
     * covers 7 by 4 by 7 from the stove upward.
     */
    static BoundingBox around(BlockPos p, int r) {
        return BoundingBox.fromCorners(p.offset(-r, 0, -r), p.offset(r, 3, r));
    }

    /**
     * Follows the no-hall case from the receptionist's board down to the packet, so a build
     * payload sent without the button still gets a refusal.
     */
    @Test
    void withoutAHallTheHallTabCannotBuildAndARaiseIsRefused() {
        host.command("/wildhunt story 2");
        var clerk = ModEntities.GUILD_RECEPTIONIST.get().create(host.player.serverLevel());
        clerk.moveTo(host.player.getX() + 2, host.player.getY(), host.player.getZ(), 0, 0);
        host.player.serverLevel().addFreshEntity(clerk);
        host.tick();
        host.client.aimAt(clerk);
        host.client.use();
        assertTrue(host.client.clickButton("screen.wildhunt.guild.tab_hall"));
        // The build button exists but is switched off, so the click does not go through.
        assertFalse(host.client.clickButton("screen.wildhunt.guild.hall_build"), "nothing to raise without a hall");
        assertEquals("hall.wildhunt.state.none", raise("garden"));
        // A refused raise must leave the Guild screen open.
        assertInstanceOf(GuildScreen.class, host.client.screen, "the board comes back after the refusal");
        // Counted first, because raise would just hand back the previous reply if the unknown plot
        // produced nothing.
        int said = host.player.getReceivedMessages().size();
        raise("no_such_plot");
        assertEquals(said, host.player.getReceivedMessages().size(), "an unknown plot is ignored");
        // Inside a guild hub the refusal changes from state.none to state.hub.
        GuildHub.create(host.player);
        host.tick();
        assertEquals("hall.wildhunt.state.hub", raise("garden"));
        GuildHub.leave(host.player, true);
        host.client.setScreen(null);
        clerk.discard();
    }

    /**
     * Only blocks placed inside the hall's main box are recorded, breaking one drops it from the
     * record, and a raise the hall cannot build fails without taking materials.
     */
    @Test
    void aHallRecordsHunterPlacedBlocksOnItsLandAndRefusesARaiseItCannotBuild() {
        hallHere();
        BlockPos ground = host.player.blockPosition().offset(2, -1, 0), placed = ground.above();
        // A stack of two lets the player place a patch twice.
        host.player.getInventory().setItem(host.player.getInventory().selected, new ItemStack(ModItems.HERB_PATCH.get(), 2));
        click(ground, true);
        // Positions are stored as packed longs, so membership is checked with asLong.
        assertTrue(hall.hunterPlaced.contains(placed.asLong()));
        click(ground, false);
        assertTrue(hall.hunterPlaced.isEmpty(), "a broken block is forgotten");
        var box = hall.mainBox;
        // Moving the box 300 blocks east leaves placed outside it: the block still goes down, but
        // nothing is recorded.
        hall.mainBox = around(ground.offset(300, 0, 0), 10);
        click(ground, true);
        assertFalse(host.player.level().getBlockState(placed).isAir());
        assertTrue(hall.hunterPlaced.isEmpty(), "off the hall's land nothing is recorded");
        // Restores the box so the raises below see the hall as hallHere made it.
        hall.mainBox = box;

        host.command("/wildhunt rank 1");
        // Rank 1 is too low for the kennel, yet the garden raise below gets a different reply at
        // the same rank.
        assertEquals("hall.wildhunt.rank", raise("kennel"));
        var bag = host.player.getInventory();
        bag.clearContent();
        bag.add(new ItemStack(ModItems.WILD_HERB.get(), 8));
        bag.add(new ItemStack(Items.BONE, 16));
        bag.add(new ItemStack(ModItems.GUILD_COIN.get(), 100));
        // Even with herbs, bones and coins held, the garden raise replies failed, and the counts
        // below show none of them was taken.
        assertEquals("hall.wildhunt.failed", raise("garden"), "no facility template ships");
        assertEquals(0, hall.level(HallPlot.GARDEN));
        assertEquals(8, bag.countItem(ModItems.WILD_HERB.get()), "nothing is taken");
        assertEquals(100, bag.countItem(ModItems.GUILD_COIN.get()));
    }

    /**
     * Sets the plot levels and boxes by hand instead of raising them, then lets the services act
     * on the placed blocks.
     */
    @Test
    void aHallsCanteenGetsOneChefAndServesItsLevelAndItsGardenRegrowsEveryThirdHunt() {
        hallHere();
        var level = host.player.serverLevel();
        BlockPos stove = host.player.blockPosition().offset(3, 0, 3);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(stove, ModBlocks.MEAL_STATION.get().defaultBlockState(), 3);
        hall.plot(HallPlot.CANTEEN).level = 2;
        // A 7 by 4 by 7 box starting at the stove's height, so the stove is inside the canteen
        // plot.
        hall.plot(HallPlot.CANTEEN).box = around(stove, 3);
        host.runTicks(200);
        var chefs = level.getEntitiesOfClass(GuildChefEntity.class, new AABB(stove).inflate(3));
        // After 200 ticks there must be exactly one chef near the stove.
        assertEquals(1, chefs.size(), "one chef behind the counter");
        // The station reports the level 2 set on the canteen plot that contains it.
        assertEquals(2, com.zenvoza.wildhunt.block.MealStationBlock.canteenLevel(level, stove));

        BlockPos soil = host.player.blockPosition().offset(-3, -1, -3);
        level.setBlock(soil, ModBlocks.GARDEN_SOIL.get().defaultBlockState(), 3);
        hall.plot(HallPlot.GARDEN).level = 1;
        // around(soil, 1) covers 3 by 4 by 3 from the soil's height, the soil and the space above
        // it included.
        hall.plot(HallPlot.GARDEN).box = around(soil, 1);
        UUID beast = UUID.randomUUID();
        GardenService.onHuntCompleted(host.server, beast);
        GardenService.onHuntCompleted(host.server, beast); // the same hunt counts once
        // The first beast id counted once plus this new id make two hunts, so the soil is still
        // bare; the next distinct hunt is the third.
        GardenService.onHuntCompleted(host.server, UUID.randomUUID());
        assertTrue(level.getBlockState(soil.above()).isAir());
        GardenService.onHuntCompleted(host.server, UUID.randomUUID());
        assertTrue(level.getBlockState(soil.above()).is(ModBlocks.HERB_PATCH.get()), "the third hunt regrows the patch");
        // The chefs are discarded so they do not stay in the world for later tests.
        chefs.forEach(c -> c.discard());
    }
}

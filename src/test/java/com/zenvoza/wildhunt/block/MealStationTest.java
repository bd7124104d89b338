/*
 * Tests the meal station. Before each test the screen is closed, the inventory holds only three
 * bread, and a station sits two blocks east. Using the station should open the MealScreen, where
 * pickRow selects a meal and the eat button serves it. serve instead sends the meal payload
 * straight to the server and returns the newest chat message, so refusals that the button blocks
 * can still be checked on the server side. A guild chef beside the station takes over opening the
 * menu.
 */
package com.zenvoza.wildhunt.block;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.MealScreen;
import com.zenvoza.wildhunt.network.MealActionPayload;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MealStationTest extends HostTest {
    BlockPos stove;

    @BeforeEach
    void stove() {
        host.client.setScreen(null);
        host.player.getInventory().clearContent();
        host.player.getInventory().add(new ItemStack(Items.BREAD, 3));
        stove = host.player.blockPosition().offset(2, 0, 0);
        host.player.serverLevel().setBlock(stove, ModBlocks.MEAL_STATION.get().defaultBlockState(), 3);
        host.tick();
    }

    void useStove() {
        host.client.aimAt(stove, Direction.WEST);
        host.client.use();
        host.tick();
    }

    /** Clicks a meal's row on the open menu (22 px rows from the panel's top + 28). */
    void pickRow(int meal) {
        var s = host.client.screen;
        // The 310 by 190 panel is centred. x lands 70 px in, and y lands 39 px below the top, 11
        // px into the first row, so meal 2 is clicked at top + 83.
        host.client.moveMouse((s.width - 310) / 2 + 70, (s.height - 190) / 2 + 39 + 22 * meal);
        host.client.pressMouse(0);
    }

    String serve(int meal) {
        PacketDistributor.sendToServer(new MealActionPayload(stove, meal));
        host.tick();
        var all = host.player.getReceivedMessages();
        // The reply is the last message received, so each serve call relies on the server
        // answering with one.
        return all.get(all.size() - 1).getString();
    }

    @Test
    void theStoveOpensTheMenuAndServingALoafTakesTheBreadAndGivesSpeed() {
        useStove();
        assertInstanceOf(MealScreen.class, host.client.screen);
        pickRow(2); // the loaf
        assertTrue(host.client.clickButton("screen.wildhunt.canteen.eat"));
        host.tick();
        // Three bread drop to one, so the loaf takes two.
        assertEquals(1, host.player.getInventory().countItem(Items.BREAD));
        assertTrue(host.player.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertInstanceOf(MealScreen.class, host.client.screen, "the menu opens again after the meal");
    }

    @Test
    void lockedMealsAndMissingMakingsAreRefusedAndOnlyTheLastMealWorks() {
        host.player.getInventory().add(new ItemStack(ModItems.WELL_DONE_STEAK.get()));
        useStove();
        pickRow(3); // the cut: its makings are here, but it needs a level-2 canteen and no hall is here
        assertFalse(host.client.clickButton("screen.wildhunt.canteen.eat"));
        // The server refuses the locked meal too, not only the button.
        assertEquals("meal.wildhunt.locked", serve(3));
        assertEquals("meal.wildhunt.need", serve(1)); // stew without herbs
        // Neither refusal used any bread.
        assertEquals(3, host.player.getInventory().countItem(Items.BREAD));

        host.player.getInventory().add(new ItemStack(Items.BEEF, 2));
        serve(0); // the roast
        assertTrue(host.player.hasEffect(MobEffects.HEALTH_BOOST));
        // The roast uses both beef.
        assertEquals(0, host.player.getInventory().countItem(Items.BEEF));
        serve(2);
        // Serving another meal removes the earlier meal's effect.
        assertFalse(host.player.hasEffect(MobEffects.HEALTH_BOOST), "the loaf replaces the roast");
        assertTrue(host.player.hasEffect(MobEffects.MOVEMENT_SPEED));
    }

    @Test
    void withAChefByTheStoveTheHunterIsSentToTheChefWhoOpensTheMenu() {
        var chef = ModEntities.GUILD_CHEF.get().create(host.player.serverLevel());
        chef.moveTo(stove.getX() + 1.5, stove.getY(), stove.getZ() + 0.5, 0, 0);
        // setCounter ties the chef to this station.
        chef.setCounter(stove);
        host.player.serverLevel().addFreshEntity(chef);
        host.tick();
        useStove();
        // With a chef present, using the station opens no screen and sends the hunter to the chef.
        assertNull(host.client.screen);
        assertEquals("meal.wildhunt.ask_chef", host.player.getActionBar().getString());
        host.client.aimAt(chef);
        host.client.use();
        host.tick();
        assertInstanceOf(MealScreen.class, host.client.screen);
        // Discarding the chef keeps it out of later tests.
        chef.discard();
    }
}

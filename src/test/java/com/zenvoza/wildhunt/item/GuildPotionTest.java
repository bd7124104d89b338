/*
 * Tests the guild potion through real right-clicks. Each test starts with a stack of two potions
 * in the main hand, and drink holds the right button for GuildPotionItem.DRINK_TICKS. After each
 * test the button is released and COOLDOWN_TICKS run, so a cooldown left over from one test cannot
 * make the next test's first use fail.
 */
package com.zenvoza.wildhunt.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The guild potion: drunk over two seconds, refused when it can't help. */
class GuildPotionTest extends HostTest {
    /**
     * The test keeps this stack so it can read its count after drinking, on the same stack it put
     * in the hand.
     */
    private ItemStack potions;

    @BeforeEach
    void twoPotionsInHand() {
        potions = new ItemStack(ModItems.GUILD_POTION.get(), 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, potions);
        host.tick();
    }

    @AfterEach
    void letGoAndCoolDown() {
        host.client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.runTicks(GuildPotionItem.COOLDOWN_TICKS);
    }

    private static void drink() {
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.runTicks(GuildPotionItem.DRINK_TICKS);
    }

    @Test
    void drinkingHealsWhenTheDrinkEndsAndUsesOnePotionUp() {
        host.player.setHealth(10);
        drink();
        // Exactly DRINK_TICKS after pressing, the drink is still in progress and health is still
        // 10; the effect lands one tick later.
        assertTrue(host.player.isUsingItem());
        assertEquals(10, host.player.getHealth());
        host.tick();
        // The drink heals 6, taking health from 10 to 16, uses one of the two potions and adds
        // regeneration.
        assertEquals(16, host.player.getHealth());
        assertEquals(1, potions.getCount());
        assertTrue(host.player.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void aPotionIsRefusedAtFullHealthAndWhileOnCooldown() {
        // The player starts at full health, so use is refused and no drink begins.
        host.client.use();
        assertFalse(host.player.isUsingItem(), "full health");
        host.player.setHealth(10);
        drink();
        host.tick();
        host.client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.player.setHealth(10);
        host.client.use();
        // Health is lowered again, so only the cooldown from the first drink explains this
        // refusal. The count stays 1 because nothing was drunk.
        assertFalse(host.player.isUsingItem(), "cooldown");
        assertEquals(1, potions.getCount());
        // Once COOLDOWN_TICKS have passed, the same use at the same lowered health is accepted.
        host.runTicks(GuildPotionItem.COOLDOWN_TICKS);
        host.player.setHealth(10);
        host.client.use();
        assertTrue(host.player.isUsingItem());
    }
}

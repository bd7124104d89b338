/*
 * Tests forging at the smithy, once by clicking a recipe row in the forge tab and otherwise by
 * sending SmithyForgePayload through forge, which returns what the player was told. Before each
 * test the screen is closed, the inventory emptied and the rank set to 1. The tests check a
 * successful forge by the items left afterwards, and check that a forge refused for rank,
 * materials or coins leaves every count unchanged.
 */
package com.zenvoza.wildhunt.smithy;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.SmithyScreen;
import com.zenvoza.wildhunt.network.SmithyForgePayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.sigil.Sigils;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SmithyTest extends HostTest {
    @BeforeEach
    void emptyBag() {
        host.client.setScreen(null);
        host.player.getInventory().clearContent();
        // Rank 1 is low enough that the ashfang helm recipe is refused for rank.
        host.command("/wildhunt rank 1");
    }

    @Test
    void theSmithOpensTheSmithyWhereAPotionIsForgedFromHerbsAndCoins() {
        host.command("/wildhunt story 4"); // no story beat waits at the smith
        Entity smith = ModEntities.SMITHY.get().create(host.player.serverLevel());
        smith.moveTo(host.player.getX() + 2, host.player.getY(), host.player.getZ());
        host.player.serverLevel().addFreshEntity(smith);
        give(ModItems.WILD_HERB.get(), 3);
        give(ModItems.GUILD_COIN.get(), 7);
        host.tick();
        host.client.aimAt(smith);
        host.client.use();
        assertInstanceOf(SmithyScreen.class, host.client.screen);

        host.client.clickButton("screen.wildhunt.smithy.tab.forge");
        AbstractWidget tab = widget("screen.wildhunt.smithy.tab.forge");
        // rows: steel blades, ashfang blades (its upgrade), attack jewel, guild potion, ashfang helm
        host.client.moveMouse(tab.getX() + 10, tab.getY() + 21 + 3 * 20 + 10);
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        String said = said(() -> assertTrue(host.client.clickButton("screen.wildhunt.smithy.forge")));

        assertTrue(said.contains("smithy.wildhunt.forged"), said);
        // The potion recipe takes 2 herbs and 5 coins and makes 3 potions: 3 − 2 = 1 herb and 7 −
        // 5 = 2 coins are left.
        assertEquals(3, count(ModItems.GUILD_POTION.get()));
        assertEquals(1, count(ModItems.WILD_HERB.get()));
        assertEquals(2, count(ModItems.GUILD_COIN.get()));
        // The smithy screen is still open after forging.
        assertInstanceOf(SmithyScreen.class, host.client.screen);
    }

    @Test
    void aSigilRecipeMakesThatSigil() {
        give(ModItems.SKARN_CLAW.get(), 2);
        give(ModItems.GUILD_COIN.get(), 30);
        forge("attack_jewel");
        ItemStack stone = host.player.getInventory().items.stream().filter(s -> !s.isEmpty()).findFirst().orElseThrow();
        assertEquals(ResourceLocation.parse("wildhunt:attack_jewel"), Sigils.of(stone).id());
        assertEquals(1, stone.getCount());
        // The jewel is the only non-empty stack left, so the recipe used both claws and all 30
        // coins.
        assertEquals(1, host.player.getInventory().items.stream().filter(s -> !s.isEmpty()).count());
    }

    @Test
    void aRefusedForgeLeavesTheInventoryUntouched() {
        give(ModItems.ASHFANG_SCALE.get(), 3);
        give(ModItems.ASHFANG_HORN.get(), 1);
        give(ModItems.GUILD_COIN.get(), 40);
        assertTrue(forge("ashfang_helm").contains("smithy.wildhunt.rank"));
        // Refused for rank, the materials and coins are all still there.
        assertEquals(List.of(3, 1, 40), counts(ModItems.ASHFANG_SCALE.get(), ModItems.ASHFANG_HORN.get(), ModItems.GUILD_COIN.get()));

        host.player.getInventory().clearContent();
        give(ModItems.DUAL_BLADES_IRON.get(), 1);
        give(Items.IRON_INGOT, 3); // one short of four
        give(ModItems.GUILD_COIN.get(), 20);
        assertTrue(forge("dual_blades_steel").contains("smithy.wildhunt.missing"));
        // The iron blades and the three ingots stay, because a missing material stops the forge
        // before anything is taken.
        assertEquals(List.of(1, 3, 20), counts(ModItems.DUAL_BLADES_IRON.get(), Items.IRON_INGOT, ModItems.GUILD_COIN.get()));

        host.player.getInventory().clearContent();
        give(ModItems.WILD_HERB.get(), 2);
        give(ModItems.GUILD_COIN.get(), 4); // one short of five
        assertTrue(forge("guild_potion").contains("smithy.wildhunt.coins"));
        // With one coin short the forge is refused for coins: the herbs stay and no potion is
        // made.
        assertEquals(List.of(2, 4, 0), counts(ModItems.WILD_HERB.get(), ModItems.GUILD_COIN.get(), ModItems.GUILD_POTION.get()));
    }

    static String forge(String recipe) {
        return said(() -> PacketDistributor.sendToServer(new SmithyForgePayload("wildhunt:" + recipe)));
    }


    static AbstractWidget widget(String label) {
        for (var w : host.client.screen.children())
            if (w instanceof AbstractWidget a && a.getMessage().getString().equals(label)) return a;
        return null;
    }

    static void give(Item item, int n) {
        // Unlike give in DeliveryTest, this does not advance a tick after adding the items.
        host.player.getInventory().add(new ItemStack(item, n));
    }

    static List<Integer> counts(Item... items) {
        // Returns the counts in the same order as the items given, so they can be compared with a
        // List.of of expected numbers.
        return java.util.Arrays.stream(items).map(SmithyTest::count).toList();
    }

}

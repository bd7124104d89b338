/*
 * Tests sigil stones socketed into gear, both through the smithy's fitting tab with real clicks
 * and through SigilActionPayload packets sent by act. A FIT or UNFIT action names a gear index, a
 * socket index and an inventory slot for the stone. Gear indices follow the order in the HEAD
 * comment. The tests check that a stone's stat takes effect while it is fitted, that each refusal
 * leaves the stones in the inventory, and that an attack stone scales blade damage. bareHunter
 * closes any screen and empties the inventory before each test.
 */
package com.zenvoza.wildhunt.sigil;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.SmithyScreen;
import com.zenvoza.wildhunt.network.SigilActionPayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SigilTest extends HostTest {
    static final ResourceLocation VITALITY = ResourceLocation.parse("wildhunt:vitality_jewel");
    static final ResourceLocation ATTACK = ResourceLocation.parse("wildhunt:attack_jewel");
    /**
     * Gear index 1 is the head slot in that order, so HEAD both selects the helm in payloads and
     * picks the helm's row on screen.
     */
    static final int HEAD = 1; // SigilService.GEAR: main hand, head, chest, legs, feet

    @BeforeEach
    void bareHunter() {
        host.client.setScreen(null);
        host.player.getInventory().clearContent();
        host.tick();
    }

    @Test
    void aVitalityStoneFittedAtTheSmithyRaisesMaxHealthUntilItIsTakenOut() {
        host.command("/wildhunt story 4");
        host.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ASHFANG_HELM.get()));
        host.player.getInventory().add(Sigils.stack(VITALITY, 1));
        Entity smith = ModEntities.SMITHY.get().create(host.player.serverLevel());
        smith.moveTo(host.player.getX() + 2, host.player.getY(), host.player.getZ());
        host.player.serverLevel().addFreshEntity(smith);
        host.tick();
        // Max health is read before anything is fitted, so the +5 from the stone can be checked
        // against it.
        float base = host.player.getMaxHealth();
        host.client.aimAt(smith);
        host.client.use();
        assertInstanceOf(SmithyScreen.class, host.client.screen);

        host.client.clickButton("screen.wildhunt.smithy.tab.fitting");
        AbstractWidget set = widget("screen.wildhunt.smithy.set");
        AbstractWidget tab = widget("screen.wildhunt.smithy.tab.forge");
        // Gear rows start 21 pixels below the forge tab and are 20 pixels tall; adding 10 hits the
        // middle of a row. For HEAD = 1 that is tab.y + 51.
        click(tab.getX() + 10, tab.getY() + 21 + HEAD * 20 + 10); // the helm's row
        // The stone bag is placed relative to both buttons: 78 pixels left of the set button, and
        // 87 pixels below the forge tab for its first entry.
        click(set.getX() - 78 + 10, tab.getY() + 21 + 58 + 8);     // the first stone in the bag
        assertTrue(host.client.clickButton("screen.wildhunt.smithy.set"));
        host.tick();
        assertEquals(List.of(VITALITY.toString()), Sigils.socketsOf(host.player.getItemBySlot(EquipmentSlot.HEAD)));
        assertEquals(0, stones());
        // The fitted stone leaves the inventory and adds 5 to max health; 1e-4 absorbs float
        // rounding.
        assertEquals(base + 5, host.player.getMaxHealth(), 1e-4);

        // Removing the stone returns it to the bag and brings max health back to the base value.
        assertTrue(host.client.clickButton("screen.wildhunt.smithy.remove"), "Remove is on once the fit reaches the screen");
        host.tick();
        assertEquals(1, stones());
        assertEquals(base, host.player.getMaxHealth(), 1e-4);
    }

    @Test
    void aStoneThatCannotGoInStaysInTheBag() {
        host.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ASHFANG_HELM.get()));
        // Slot 0 holds an attack stone, slot 1 two vitality stones, and slot 2 a coin that is not
        // a sigil at all.
        host.player.getInventory().setItem(0, Sigils.stack(ATTACK, 1));
        host.player.getInventory().setItem(1, Sigils.stack(VITALITY, 2));
        host.player.getInventory().setItem(2, new ItemStack(ModItems.GUILD_COIN.get()));
        // The attack stone is refused on the helm with the wrong_fit key.
        assertTrue(act(SigilActionPayload.Action.FIT, HEAD, 0, 0).contains("sigil.wildhunt.wrong_fit"));
        assertTrue(act(SigilActionPayload.Action.FIT, 0, 0, 1).contains("sigil.wildhunt.no_socket")); // empty hand
        assertTrue(act(SigilActionPayload.Action.FIT, HEAD, 1, 1).contains("sigil.wildhunt.no_socket")); // one socket only
        assertTrue(act(SigilActionPayload.Action.FIT, HEAD, 0, 2).contains("sigil.wildhunt.no_sigil"));
        assertTrue(act(SigilActionPayload.Action.UNFIT, HEAD, 0, 0).contains("sigil.wildhunt.empty"));
        // None of the refusals above used up a stone: 1 + 2 = 3 are still there.
        assertEquals(3, stones());

        act(SigilActionPayload.Action.FIT, HEAD, 0, 1);
        // The first fit fills the helm's only socket, so the second fit is refused as occupied and
        // slot 1 keeps the single remaining stone.
        assertTrue(act(SigilActionPayload.Action.FIT, HEAD, 0, 1).contains("sigil.wildhunt.occupied"));
        assertEquals(1, host.player.getInventory().getItem(1).getCount());
        assertInstanceOf(SmithyScreen.class, host.client.screen, "each answer reopens the smithy");
    }

    @Test
    void anAttackStoneInTheBladesRaisesTheDamageOfEachCut() {
        float plain = combo(new ItemStack(ModItems.DUAL_BLADES_IRON.get()));
        ItemStack set = new ItemStack(ModItems.DUAL_BLADES_IRON.get());
        Sigils.setSocket(set, 0, ATTACK);
        float jewelled = combo(set);
        assertTrue(plain > 0);
        // An attack stone adds 5%; for example, 10 damage plain becomes 10.5 with the stone.
        assertEquals(plain * 1.05f, jewelled, 1e-3); // attack +5%
    }

    /** Health a still moorhorn loses to one blade combo step (two cuts). */
    static float combo(ItemStack blades) {
        host.player.setItemSlot(EquipmentSlot.MAINHAND, blades);
        Mob target = ModEntities.MOORHORN.get().create(host.player.serverLevel());
        // The target has no AI so it stays still at 1.5 blocks, and the health it loses comes only
        // from the combo.
        target.setNoAi(true);
        target.moveTo(host.player.getX() + 1.5, host.player.getY(), host.player.getZ());
        host.player.serverLevel().addFreshEntity(target);
        // Twenty ticks before the attack let the target settle; twenty after let both cuts land
        // before health is read.
        host.runTicks(20);
        host.client.aimAt(target);
        host.client.attack();
        host.runTicks(20);
        float lost = target.getMaxHealth() - target.getHealth();
        // The target is discarded so it cannot block or absorb the next measurement.
        target.discard();
        return lost;
    }

    static void click(double x, double y) {
        host.client.moveMouse(x, y);
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    static String act(SigilActionPayload.Action action, int gear, int socket, int bagSlot) {
        List<Component> said = host.player.getReceivedMessages();
        int before = said.size();
        PacketDistributor.sendToServer(new SigilActionPayload(action, gear, socket, bagSlot));
        // Only the messages received after the size recorded before sending are joined, one per
        // line, so earlier chat does not match.
        return said.subList(before, said.size()).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    static AbstractWidget widget(String label) {
        for (var w : host.client.screen.children())
            if (w instanceof AbstractWidget a && a.getMessage().getString().equals(label)) return a;
        return null;
    }

    static int stones() {
        int n = 0;
        // Counts the stones across the main inventory, summing stack counts rather than stacks.
        for (ItemStack s : host.player.getInventory().items) if (s.getItem() instanceof SigilItem) n += s.getCount();
        return n;
    }
}

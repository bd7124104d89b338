/*
 * Equips armor on the host player and measures what each set bonus changes: gauge gained by blade
 * cuts, health lost to Wither, movement speed, the damage of a punch at low health, and the lines
 * of item tooltips. The static helpers each set up one measurement, most often a still moorhorn
 * placed 1.5 blocks east, and return the difference that the tests compare with expected numbers.
 * Each test starts with every equipment slot emptied and a tick run, so no pieces from an earlier
 * test remain.
 */
package com.zenvoza.wildhunt.armor;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.combat.DualBladesCombat;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.sigil.Sigils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ArmorTest extends HostTest {
    @BeforeEach
    void unarmed() {
        for (EquipmentSlot slot : EquipmentSlot.values()) host.player.setItemSlot(slot, ItemStack.EMPTY);
        host.tick();
    }

    @Test
    void twoAshfangPiecesGiveDemonRushSoBladeCutsFillTheGaugeFaster() {
        host.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ASHFANG_HELM.get()));
        assertEquals(18, gaugeFromOneCombo(), "one piece: 9 per landed cut");
        host.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.ASHFANG_BOOTS.get()));
        // The helm from above is still on, so the boots make two pieces: 9 x 1.5 = 13.5 rounds to
        // 14 per cut, and two cuts give 28.
        assertEquals(28, gaugeFromOneCombo(), "two pieces: 9 x 1.5, rounded, per cut");
    }

    @Test
    void usingAHelmPutsItOnAndHandsBackTheOneWorn() {
        host.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.SKARN_HELM.get()));
        host.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ASHFANG_HELM.get()));
        // The tick lets the client see both items before use swaps the held helm with the worn
        // one.
        host.tick();
        host.client.use();
        assertTrue(host.player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.ASHFANG_HELM.get()));
        assertTrue(host.player.getMainHandItem().is(ModItems.SKARN_HELM.get()));
    }

    @Test
    void tooltipsShowTheWornSetItsSkillsTheElementsAndTheSockets() {
        // The current language is kept so the finally block can put it back for later tests.
        Language before = Language.getInstance();
        // Only these keys get text, and any other key comes back as itself, which is why some
        // lines below match raw keys.
        Language.inject(Language.fromMap(Map.of(
                "item.wildhunt.ashfang_armor.set", "Ashfang %s/%s",
                "item.wildhunt.ashfang_armor.fire", "ward %s: %s",
                "element.wildhunt.resist", "resists %s %s",
                "element.wildhunt.weak", "weak to %s %s",
                "element.wildhunt.weapon", "strikes %s %s",
                "element.wildhunt.fire", "fire",
                "element.wildhunt.ice", "ice",
                "sigil.wildhunt.vitality_jewel", "Vitality",
                "sigil.wildhunt.trait.health", "health %s")));
        try {
            ItemStack helm = new ItemStack(ModItems.ASHFANG_HELM.get());
            // Filling socket 0 with a vitality jewel makes the sockets line show one filled mark
            // and adds a "health +5" trait line.
            Sigils.setSocket(helm, 0, ResourceLocation.parse("wildhunt:vitality_jewel"));
            host.player.setItemSlot(EquipmentSlot.HEAD, helm);
            host.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.ASHFANG_BOOTS.get()));
            host.tick();
            List<Component> tip = tooltip(host.player.getItemBySlot(EquipmentSlot.HEAD));
            // With helm and boots worn, the set line reads two of four pieces.
            assertLine(tip, "Ashfang 2/4");
            assertLine(tip, "ward 2: 40");
            // Demon rush, which the first test shows two pieces grant, must be coloured green,
            // while earplugs stays gray.
            assertEquals(ChatFormatting.GREEN.getColor(), assertLine(tip, "item.wildhunt.ashfang_armor.demon_rush").getSiblings().get(0).getStyle().getColor());
            assertEquals(ChatFormatting.GRAY.getColor(), assertLine(tip, "item.wildhunt.ashfang_armor.earplugs").getSiblings().get(0).getStyle().getColor());
            assertLine(tip, "resists fire 40");
            assertLine(tip, "weak to ice 16");
            assertLine(tip, "sigil.wildhunt.sockets◆");
            assertTrue(assertLine(tip, "health +5").getString().startsWith("  Vitality: ")); // traits in any order

            // An unworn blade stack shows its weapon element and two empty sockets.
            List<Component> blades = tooltip(new ItemStack(ModItems.DUAL_BLADES_ASHFANG.get()));
            assertLine(blades, "strikes fire 16");
            assertLine(blades, "sigil.wildhunt.sockets◇ ◇");
            // A loose jewel lists its trait but has no sockets line.
            List<Component> stone = tooltip(Sigils.stack(ResourceLocation.parse("wildhunt:vitality_jewel"), 1));
            assertLine(stone, "health +5");
            assertTrue(stone.stream().noneMatch(c -> c.getString().contains("sigil.wildhunt.sockets")));
        } finally {
            Language.inject(before);
        }
    }

    @Test
    void aFullVorrathSetWardsOffAllTheWither() {
        // Without armor the loss is 4.0, and the full Vorrath set below must bring it to 0.
        assertEquals(4.0F, healthLostToWither(), 1.0E-4F);
        host.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.VORRATH_HELM.get()));
        host.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.VORRATH_MAIL.get()));
        host.player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.VORRATH_GREAVES.get()));
        host.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.VORRATH_BOOTS.get()));
        assertEquals(0.0F, healthLostToWither(), 1.0E-4F);
    }

    @Test
    void twoSkarnPiecesGiveFleetfootUntilOneComesOff() {
        host.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.SKARN_HELM.get()));
        host.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.SKARN_BOOTS.get()));
        host.tick();
        // Two Skarn pieces raise the 0.1 base speed to 0.112, and taking off the boots drops it
        // back.
        assertEquals(0.112, host.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-6);
        host.player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        host.tick();
        assertEquals(0.1, host.player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-6);
    }

    @Test
    void twoKharzulPiecesGiveResentmentSoBlowsBelowSixtyPercentHealthHitHarder() {
        host.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.KHARZUL_HELM.get()));
        host.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.KHARZUL_BOOTS.get()));
        host.player.setHealth(host.player.getMaxHealth());
        // At full health a punch takes 1.0. At half health, which is below sixty percent, it takes
        // 1.15, that is 15 percent more.
        assertEquals(1.0F, healthTakenByAPunch(), 1.0E-4F);
        host.player.setHealth(host.player.getMaxHealth() * 0.5F);
        assertEquals(1.15F, healthTakenByAPunch(), 1.0E-4F);
    }

    @Test
    void undyingStillSavesARivalFromABlowThatResentmentMadeLethal() {
        ServerPlayer rival = new ServerPlayer(host.server, host.server.overworld(), new GameProfile(UUID.randomUUID(), "Rival"));
        rival.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.KHARZUL_HELM.get()));
        rival.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.KHARZUL_MAIL.get()));
        rival.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.KHARZUL_GREAVES.get()));
        rival.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.KHARZUL_BOOTS.get()));
        // The rival stands 1.5 blocks east. It is added to the level and to the player list, and
        // it is taken off that list at the end.
        rival.moveTo(host.player.getX() + 1.5, host.player.getY(), host.player.getZ());
        host.server.overworld().addNewPlayer(rival);
        host.server.getPlayerList().getPlayers().add(rival);
        host.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.KHARZUL_HELM.get()));
        host.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.KHARZUL_BOOTS.get()));
        host.player.setHealth(host.player.getMaxHealth());
        // The server's side of a punch, as the stand-in client shows no other players to aim at.
        host.runTicks(20);
        // Both swings follow twenty ticks of waiting, so the two blows start from the same wait.
        host.player.attack(rival);
        // The first blow lands while the attacker is at full health, so it carries no Resentment
        // and sets the scale for the second.
        float blow = rival.getMaxHealth() - rival.getHealth();
        assertTrue(blow > 0.0F);
        // For example, a blow of 1.0 leaves the rival at 1.05, which a plain blow would not kill
        // but a 1.15 blow with Resentment would.
        rival.setHealth(blow * 1.05F); // more than a blow, less than one with Resentment
        host.player.setHealth(host.player.getMaxHealth() * 0.5F);
        host.runTicks(20);
        host.player.attack(rival);
        // The full Kharzul set on the rival must keep it alive through the blow that Resentment
        // made lethal.
        assertTrue(rival.isAlive());
        host.server.getPlayerList().remove(rival);
    }

    /** Health the player loses to five seconds of Wither II (five hits, one healed back by the full food bar). */
    static float healthLostToWither() {
        // Health is filled first so the loss counts only this effect.
        host.player.setHealth(host.player.getMaxHealth());
        // Amplifier 1 is Wither II, lasting 100 ticks, which run out in full below.
        host.player.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1));
        host.runTicks(100);
        return host.player.getMaxHealth() - host.player.getHealth();
    }

    /** Health a still moorhorn loses to one bare-handed blow. */
    static float healthTakenByAPunch() {
        Mob target = ModEntities.MOORHORN.get().create(host.player.serverLevel());
        // With no AI the moorhorn stays where it is placed, so the aim holds.
        target.setNoAi(true);
        target.moveTo(host.player.getX() + 1.5, host.player.getY(), host.player.getZ());
        host.player.serverLevel().addFreshEntity(target);
        host.tick();
        host.client.aimAt(target);
        host.client.attack();
        host.tick();
        // The target is discarded before its health is read, so no moorhorn from this call is left
        // for later ones; its health stays readable on the removed object.
        target.discard();
        return target.getMaxHealth() - target.getHealth();
    }

    static List<Component> tooltip(ItemStack stack) {
        // Lines are built with the empty tooltip context, the client-side player and the normal
        // rather than advanced flag.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, host.client.player, TooltipFlag.NORMAL);
    }

    static Component assertLine(List<Component> tip, String text) {
        // Returns the first line that contains the text, so a test can inspect its style or
        // siblings; otherwise fail throws with every line listed.
        for (Component c : tip) if (c.getString().contains(text)) return c;
        return fail("no line '" + text + "' in " + tip.stream().map(Component::getString).toList());
    }

    /** Demon gauge gained by one basic blade combo step (two cuts) on a still moorhorn. */
    static int gaugeFromOneCombo() {
        // Iron blades go into the main hand on each call, so the gauge gain depends on the armor
        // worn.
        host.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.DUAL_BLADES_IRON.get()));
        Mob target = ModEntities.MOORHORN.get().create(host.player.serverLevel());
        target.setNoAi(true);
        target.moveTo(host.player.getX() + 1.5, host.player.getY(), host.player.getZ());
        host.player.serverLevel().addFreshEntity(target);
        host.runTicks(20);
        int before = DualBladesCombat.state(host.player).gauge;
        host.client.aimAt(target);
        host.client.attack();
        host.runTicks(20);
        target.discard();
        // The gain is the gauge twenty ticks after the attack less the gauge read just before it.
        return DualBladesCombat.state(host.player).gauge - before;
    }
}

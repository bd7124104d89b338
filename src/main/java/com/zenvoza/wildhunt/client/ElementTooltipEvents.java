/*
 * Adds element lines to item tooltips, handling weapons and five armor families in a fixed order.
 * A stack with an attunement gets a single coloured weapon line and nothing else, so armor checks
 * never run for it. Otherwise the item's class picks a resisted element, an exposed element and a
 * worn-piece count, and two percentage lines are built from the piece count. Items matching none
 * of the armor classes get no added lines.
 */
package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.armor.AshfangArmorItem;
import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.armor.KharzulArmorItem;
import com.zenvoza.wildhunt.armor.MaegrothArmorItem;
import com.zenvoza.wildhunt.armor.SkarnArmorItem;
import com.zenvoza.wildhunt.armor.VorrathArmorItem;
import com.zenvoza.wildhunt.combat.Element;
import com.zenvoza.wildhunt.combat.Elements;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds the element breakdown to weapon and armor tooltips.
 * Weapons show their attuned element and power; armor sets show what
 * their current bonus resists and what it leaves exposed.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class ElementTooltipEvents {

    private ElementTooltipEvents() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        List<Component> tip = event.getToolTip();
        // A non-null attunement means the stack is a weapon. Its element supplies both the
        // translated name and the line's colour.
        Elements.Attunement attunement = Elements.attunement(event.getItemStack());
        if (attunement != null) {
            tip.add(Component.translatable("element.wildhunt.weapon",
                    Component.translatable(attunement.element().translationKey()), attunement.power())
                    .withStyle(attunement.element().colour()));
            // Returning here keeps an attuned item from also getting armor lines.
            return;
        }
        // Which element the set resists, what it leaves exposed, and how many
        // pieces are worn (with none worn the one-piece values show greyed).
        Element resists;
        Element lets;
        int worn;
        Item item = event.getItemStack().getItem();
        if (item instanceof AshfangArmorItem) {
            resists = Element.FIRE;
            lets = Element.ICE;
            // With no entity for the tooltip, the count falls back to zero, which leads to the
            // greyed one-piece values further down.
            worn = event.getEntity() == null ? 0 : HunterSkills.ashfangPieces(event.getEntity());
        } else if (item instanceof VorrathArmorItem) {
            resists = Element.DRAGON;
            lets = Element.THUNDER;
            worn = event.getEntity() == null ? 0 : HunterSkills.vorrathPieces(event.getEntity());
        } else if (item instanceof SkarnArmorItem) {
            resists = Element.THUNDER;
            lets = Element.FIRE;
            worn = event.getEntity() == null ? 0 : HunterSkills.skarnPieces(event.getEntity());
        } else if (item instanceof KharzulArmorItem) {
            resists = Element.DRAGON;
            lets = Element.ICE;
            worn = event.getEntity() == null ? 0 : HunterSkills.kharzulPieces(event.getEntity());
        } else if (item instanceof MaegrothArmorItem) {
            resists = Element.ICE;
            lets = Element.THUNDER;
            worn = event.getEntity() == null ? 0 : HunterSkills.maegrothPieces(event.getEntity());
        } else {
            // Items outside the five armor classes fall through to here and keep the tooltip
            // unchanged.
            return;
        }
        // Flooring at 1 means zero worn pieces still shows the one-piece numbers. For example, 3
        // pieces gives resist 60 and weakness 24, while 0 pieces gives 20 and 8, greyed.
        int level = Math.max(worn, 1);
        // Resistance is 20 per level, rounded to an int. It is green only when at least one piece
        // is worn.
        tip.add(Component.translatable("element.wildhunt.resist",
                Component.translatable(resists.translationKey()), Math.round(20.0F * level))
                .withStyle(worn > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        // Weakness is 8 per level on the exposed element. It shows red when pieces are worn and
        // dark grey otherwise.
        tip.add(Component.translatable("element.wildhunt.weak",
                Component.translatable(lets.translationKey()), Math.round(8.0F * level))
                .withStyle(worn > 0 ? ChatFormatting.RED : ChatFormatting.DARK_GRAY));
    }
}

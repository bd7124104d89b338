/*
 * Melee item that stores a base damage and tier key and attaches a fixed main-hand speed penalty
 * through its properties. Its tooltip is built from translation keys chosen by the tier. isFiery
 * and the getters expose tier data to other code, such as the GeckoLib subclass.
 */
package com.zenvoza.wildhunt.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Great Sword — melee weapon family. Holds the tier's base damage and tier key
 * and slows movement while held in the main hand.
 */
public class GreatSwordItem extends Item {

    /** Fixed weight: every Great Sword reduces movement speed while held. */
    private static final ResourceLocation WEIGHT_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "great_sword_weight");

    private final float baseDamage;
    private final String tierKey;

    public GreatSwordItem(Properties properties, float baseDamage, String tierKey) {
        // ADD_MULTIPLIED_TOTAL with -0.12 multiplies final movement speed by 0.88 while the sword
        // is in the main hand. The same value is used for every tier, because the constructor
        // takes no weight argument.
        super(properties.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.MOVEMENT_SPEED,
                        new AttributeModifier(WEIGHT_ID, -0.12,
                                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                        EquipmentSlotGroup.MAINHAND)
                .build()));
        this.baseDamage = baseDamage;
        this.tierKey = tierKey;
    }

    public float getBaseDamage() {
        return baseDamage;
    }

    public String getTierKey() {
        return tierKey;
    }

    /** True for the ashfang tiers. */
    public boolean isFiery() {
        // True for any tier key starting with "ashfang", the bare word included.
        return tierKey.startsWith("ashfang");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.wildhunt.great_sword.tier." + tierKey)
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        // The second damage figure in the tooltip is 3.6 times the base. For example, a base of
        // 10.0 shows "10.0" and "36.0"; both are formatted to one decimal.
        float cs = baseDamage * 3.6F;
        tooltip.add(Component.translatable("item.wildhunt.great_sword.damage",
                        String.format("%.1f", baseDamage), String.format("%.1f", cs))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        // Three fixed help lines follow, the same for every tier.
        tooltip.add(Component.translatable("item.wildhunt.great_sword.help1")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.great_sword.help2")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.great_sword.help3")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}

package com.zenvoza.wildhunt.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Dual Blades — melee weapon family. Holds the tier's base damage and tier key;
 * the tier key prefix selects the thunder (skarn) or drain (vorrath) style.
 */
public class DualBladesItem extends Item {

    private final float baseDamage;
    private final String tierKey;

    /**
     * No attribute modifiers are added, so dual blades do not slow movement.
     */
    public DualBladesItem(Properties properties, float baseDamage, String tierKey) {
        super(properties);
        this.baseDamage = baseDamage;
        this.tierKey = tierKey;
    }

    public String getTierKey() {
        return tierKey;
    }

    /** Thunder style: the skarn tiers. */
    public boolean isThunder() {
        // Prefix checks on the tier key: "skarn" keys are thunder and "vorrath" keys are drain. A
        // key matching neither has no style, and no key can match both.
        return tierKey.startsWith("skarn");
    }

    /** Drain style: the vorrath tiers. */
    public boolean isDrain() {
        return tierKey.startsWith("vorrath");
    }

    /** Base attack damage of the tier. */
    public float getBaseDamage() {
        return baseDamage;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // Every tier key needs a lang entry "item.wildhunt.dual_blades.tier.<tierKey>".
        tooltip.add(Component.translatable("item.wildhunt.dual_blades.tier." + tierKey)
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        // Base damage is shown with one decimal place, e.g. 8.0.
        tooltip.add(Component.translatable("item.wildhunt.dual_blades.damage",
                        String.format("%.1f", baseDamage))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.wildhunt.dual_blades.help1")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.dual_blades.help2")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}

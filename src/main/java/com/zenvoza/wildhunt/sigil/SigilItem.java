package com.zenvoza.wildhunt.sigil;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A sigil stone. The stack carries only the definition id; name and traits
 * resolve against the datapack-reloaded {@link Sigils} table, so a reload
 * applies to every copy in the world.
 */
public class SigilItem extends Item {
    public SigilItem(Properties properties) {
        // stacksTo here sets the stack size to 16 whatever properties were passed in.
        super(properties.stacksTo(16));
    }

    @Override
    public Component getName(ItemStack stack) {
        var def = Sigils.of(stack);
        // A missing id, or one dropped by a reload, falls back to the item's default name.
        return def == null ? super.getName(stack) : Component.translatable(def.translationKey());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        var def = Sigils.of(stack);
        if (def == null) {
            // Stone with a missing or unknown id.
            tooltip.add(Component.translatable("item.wildhunt.sigil.blank").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // Grade and the kind of gear it fits.
        tooltip.add(Component.translatable("sigil.wildhunt.grade_line",
                        Component.translatable("sigil.wildhunt.grade." + def.grade()),
                        Component.translatable(def.fits().translationKey()))
                .withStyle(ChatFormatting.GRAY));
        // One line per trait.
        for (var e : def.traits().entrySet())
            tooltip.add(e.getKey().describe(e.getValue()).withStyle(ChatFormatting.GREEN));
        // Flavour line, only when authored ("...desc" keys are optional).
        var desc = def.translationKey() + ".desc";
        // Checking for the key first avoids showing the raw key when no flavour text is authored.
        if (Language.getInstance().has(desc))
            tooltip.add(Component.translatable(desc).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}

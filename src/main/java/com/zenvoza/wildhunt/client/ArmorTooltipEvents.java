/*
 * On the client, adds armor-set details to the tooltip of any item that ArmorSets maps to a set.
 * The lines are a blank spacer, the set title for the number of pieces the viewer wears, a
 * per-piece bonus line, and one line per skill prefixed with its piece requirement. Lines whose
 * requirement is met are green.
 */
package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.armor.ArmorSets;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class ArmorTooltipEvents {
    private ArmorTooltipEvents() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ArmorSets.SetInfo set = ArmorSets.of(event.getItemStack().getItem());
        if (set != null) describe(event, set);
    }

    private static void describe(ItemTooltipEvent event, ArmorSets.SetInfo set) {
        var viewer = event.getEntity();
        // With no viewing entity, the count of worn pieces is 0.
        int worn = viewer == null ? 0 : set.worn(viewer);

        var tip = event.getToolTip();
        tip.add(Component.empty());
        tip.add(set.title(worn).copy().withStyle(ChatFormatting.GOLD));

        // The bonus is shown for at least one piece, so an unworn set still previews it in gray;
        // with a per-piece value of 5, 0 worn shows 1 and 5, and 3 worn shows 3 and 15 in green.
        int level = Math.max(worn, 1);
        tip.add(Component.translatable(set.prefix() + set.perPieceKey(),
                        level, level * set.perPiecePct())
                .withStyle(worn > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));

        for (ArmorSets.Skill skill : set.skills()) {
            // A skill is active once the worn count reaches its piece requirement.
            boolean active = worn >= skill.pieces();
            tip.add(Component.literal("[" + skill.pieces() + "] ")
                    .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                    .append(set.skillLine(skill).copy()
                            .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.GRAY)));
        }
    }
}

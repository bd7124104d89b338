/*
 * Adds a socket row and per-stone trait lines to the tooltip of any socketed item that is not
 * itself a sigil stone. Socketed items make two passes over the same socket id list. The first
 * pass builds one line of filled or hollow markers. The second writes a line for each socket whose
 * id resolves to a definition, listing that stone's traits.
 */
package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.sigil.SigilDefinition;
import com.zenvoza.wildhunt.sigil.SigilItem;
import com.zenvoza.wildhunt.sigil.Sigils;
import com.zenvoza.wildhunt.sigil.Stat;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Shows a piece's sockets and, beneath them, what each filled socket does.
 * Filled sockets show in the stone's colour, empty ones as a grey ◇.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class SigilTooltipEvents {

    private SigilTooltipEvents() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Sigil stones themselves get no socket row.
        if (stack.getItem() instanceof SigilItem) {
            return;
        }
        // The count only decides whether anything is shown at all. The markers themselves come
        // from the id list.
        int count = Sigils.socketCount(stack);
        if (count == 0) {
            return;
        }
        List<Component> tip = event.getToolTip();
        List<String> sockets = Sigils.socketsOf(stack);

        MutableComponent line = Component.translatable("sigil.wildhunt.sockets")
                .withStyle(ChatFormatting.GRAY);
        for (String id : sockets) {
            // An empty id marks an empty socket. Any id that resolves to no definition is shown
            // the same way, as a hollow marker.
            SigilDefinition def = id.isEmpty() ? null : Sigils.definition(ResourceLocation.tryParse(id));
            if (def == null) {
                line.append(Component.literal("◇ ").withStyle(ChatFormatting.DARK_GRAY));
            } else {
                line.append(Component.literal("◆ ").withStyle(Style.EMPTY.withColor(def.color())));
            }
        }
        tip.add(line);

        // The second pass skips empty or unresolved sockets. A stone used in two sockets therefore
        // gets two identical lines.
        for (String id : sockets) {
            SigilDefinition def = id.isEmpty() ? null : Sigils.definition(ResourceLocation.tryParse(id));
            if (def == null) {
                continue;
            }
            MutableComponent l = Component.literal("  ")
                    .append(Component.translatable(def.translationKey())
                            .withStyle(Style.EMPTY.withColor(def.color())));
            // The flag puts ": " before the first trait and ", " before later ones, for example "
            // Stone: A, B". A stone with no traits shows its name alone.
            boolean first = true;
            for (Map.Entry<Stat, Float> e : def.traits().entrySet()) {
                l.append(Component.literal(first ? ": " : ", ").withStyle(ChatFormatting.DARK_GRAY));
                l.append(e.getKey().describe(e.getValue()).withStyle(ChatFormatting.GREEN));
                first = false;
            }
            tip.add(l);
        }
    }
}

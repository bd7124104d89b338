// Stand-in for EMI: where a recipe adds the widgets of its display.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;

import net.minecraft.network.chat.Component;

public interface WidgetHolder {
    SlotWidget addSlot(EmiIngredient stack, int x, int y);

    TextureWidget addTexture(EmiTexture texture, int x, int y);

    TextWidget addText(Component text, int x, int y, int color, boolean shadow);
}

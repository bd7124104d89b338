// Stand-in for EMI: the widgets of one recipe display, kept in the order added; renders them in that order.
package dev.emi.emi.widget;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.TextWidget;
import dev.emi.emi.api.widget.TextureWidget;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class WidgetGroup implements WidgetHolder {
    private final List<Widget> widgets = new ArrayList<>();

    private <W extends Widget> W add(W widget) {
        widgets.add(widget);
        return widget;
    }

    @Override
    public SlotWidget addSlot(EmiIngredient stack, int x, int y) {
        return add(new SlotWidget(stack, x, y));
    }

    @Override
    public TextureWidget addTexture(EmiTexture texture, int x, int y) {
        return add(new TextureWidget(texture, x, y));
    }

    @Override
    public TextWidget addText(Component text, int x, int y, int color, boolean shadow) {
        return add(new TextWidget(text, x, y, color, shadow));
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        for (Widget widget : widgets) widget.render(draw, mouseX, mouseY, delta);
    }
}

// Stand-in for Minecraft 1.21.1: Button, a clickable widget whose press runs its OnPress action.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        // Flat fills replace the button sprite that Minecraft draws for the normal, highlighted
        // and inactive states.
        int face = !active ? 0xFF3A3A3A : isHovered ? 0xFF7A7A9A : 0xFF5A5A5A;
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, face);
        // A message wider than the button starts at its left edge and is clipped to it.
        Font font = Minecraft.getInstance().font;
        int textWidth = font.width(getMessage());
        // Minecraft scrolls a message that is too wide back and forth; this stub only clips it.
        int textX = textWidth <= width - 4 ? x + (width - textWidth) / 2 : x + 2;
        graphics.enableScissor(x + 2, y, x + width - 2, y + height);
        graphics.drawString(font, getMessage(), textX, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.disableScissor();
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            return pos(x, y).size(width, height);
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}

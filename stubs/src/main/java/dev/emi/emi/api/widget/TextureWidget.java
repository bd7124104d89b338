// Stand-in for EMI: a texture region drawn at x, y (a plain box of its size).
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;

import net.minecraft.client.gui.GuiGraphics;

public class TextureWidget extends Widget {
    private static final int TEXTURE_COLOR = 0xFF8B8B8B;

    public final EmiTexture texture;

    public TextureWidget(EmiTexture texture, int x, int y) {
        super(x, y);
        this.texture = texture;
    }

    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        draw.fill(x, y, x + texture.width, y + texture.height, TEXTURE_COLOR);
    }
}

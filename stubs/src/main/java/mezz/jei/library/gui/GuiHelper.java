// Stand-in for JEI 19: the drawables JEI lends categories: an item stack icon and the recipe arrow (a plain box of the arrow's size).
package mezz.jei.library.gui;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.helpers.IGuiHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class GuiHelper implements IGuiHelper {
    private static final int ARROW_COLOR = 0xFF8B8B8B;

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return 16;
            }

            @Override
            public int getHeight() {
                return 16;
            }

            @Override
            public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
                guiGraphics.renderItem(stack, xOffset, yOffset);
            }
        };
    }

    @Override
    public IDrawableStatic getRecipeArrow() {
        return new IDrawableStatic() {
            @Override
            public int getWidth() {
                return 24;
            }

            @Override
            public int getHeight() {
                return 17;
            }

            @Override
            public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
                // Fills an opaque grey rectangle where JEI would draw its arrow sprite.
                guiGraphics.fill(xOffset, yOffset, xOffset + getWidth(), yOffset + getHeight(), ARROW_COLOR);
            }
        };
    }
}

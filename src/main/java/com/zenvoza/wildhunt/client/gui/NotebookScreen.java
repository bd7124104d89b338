package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.network.OpenNotebookPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The notebook, drawn over the book art in {@code textures/gui/notebook.png}:
 * the species list down the left page, the selected species' name on the
 * ribbon, and its research notes in the box on the right page.
 *
 * The source is a fixed {@value ART_W}x{@value ART_H} crop of the texture -
 * only that region is drawn - and every measurement below is from that crop.
 */
public class NotebookScreen extends Screen {

    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath(
            "wildhunt", "textures/gui/notebook.png");

    // The crop of the 256x256 texture.
    private static final int ART_Y = 34, ART_W = 256, ART_H = 181;
    // Layout inside the crop, in unscaled texture pixels:
    private static final int LEFT_X = 21, LEFT_W = 53;      // species list
    private static final int LEFT_Y = 22, LEFT_H = 136;
    private static final int RIGHT_X = 102, RIGHT_W = 127;  // description box
    private static final int RIGHT_Y = 36, RIGHT_H = 122;
    private static final int RIBBON_X = 139, RIBBON_W = 54; // title ribbon
    private static final int RIBBON_Y = 17;

    // Ink on parchment; every string is drawn without shadow.
    private static final int C_INK = 0xFF3A2616;     // body text
    private static final int C_FAINT = 0xFF8C7354;   // unresearched
    private static final int C_RED = 0xFF8A2E22;     // weaknesses
    private static final int C_GREEN = 0xFF4E7A36;   // research bar fill
    private static final int C_PICK = 0x553A2616;    // selected-row fill
    private static final int C_BAR = 0x553A2616;     // research bar track

    private final OpenNotebookPayload data;

    private float scale;
    private int left, top;
    private int selected = 0;
    private int rowH;  // after init: the name alone, or name plus progress

    public NotebookScreen(OpenNotebookPayload data) {
        super(Component.translatable("screen.wildhunt.notebook"));
        this.data = data;
    }

    private int scaled(int artPixels) {
        return Math.round(artPixels * scale);
    }

    private OpenNotebookPayload.Page current() {
        List<OpenNotebookPayload.Page> p = data.pages();
        if (p.isEmpty()) return null;
        // Clamps selected into the page list, and returns null when there are no pages.
        return p.get(Math.max(0, Math.min(selected, p.size() - 1)));
    }

    @Override
    protected void init() {
        // Large enough windows get the book drawn larger.
        scale = width >= 520 && height >= 370 ? 2 : width >= 392 && height >= 279 ? 1.5f : 1;
        left = (width - scaled(ART_W)) / 2;
        top = (height - scaled(ART_H)) / 2;
        // Scaled-up rows are tall enough for the research figure under the name.
        rowH = scale >= 2 ? 22 : scale > 1 ? 20 : 11;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x0 = left + scaled(LEFT_X), y0 = top + scaled(LEFT_Y);
        // The height bound follows the rows render actually draws at the current rowH, matching
        // the row layout in render.
        if (mouseX >= x0 && mouseX < x0 + scaled(LEFT_W)
                && mouseY >= y0 && mouseY < y0 + Math.min(data.pages().size(), scaled(LEFT_H) / rowH) * rowH) {
            selected = (int) ((mouseY - y0) / rowH);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Only the ART_W x ART_H region starting at ART_Y of the 256x256 texture is stretched to
        // the scaled size.
        g.blit(BOOK, left, top, scaled(ART_W), scaled(ART_H),
                0, (float) ART_Y, ART_W, ART_H, 256, 256);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        // --- the species list --------------------------------------------
        int lx = left + scaled(LEFT_X), ly = top + scaled(LEFT_Y), lw = scaled(LEFT_W);
        boolean roomy = rowH >= 20;  // rows tall enough for the research figure
        List<OpenNotebookPayload.Page> pages = data.pages();
        for (int i = 0; i < pages.size(); i++) {
            OpenNotebookPayload.Page p = pages.get(i);
            int ry = ly + i * rowH;
            // Rows that would pass the list's bottom edge are not drawn.
            if (ry + rowH > ly + scaled(LEFT_H)) break;
            if (i == selected) {
                g.fill(lx - 1, ry - 1, lx + lw + 1, ry + rowH - 2, C_PICK);
            }
            String name = p.seen() ? p.name()
                    : Component.translatable("screen.wildhunt.notebook.unknown").getString();
            g.drawString(font, clip(name, lw - 2), lx + 1, ry,
                    p.seen() ? C_INK : C_FAINT, false);
            if (roomy && p.seen()) {
                g.drawString(font, p.research() + "%", lx + 1, ry + 10, C_FAINT, false);
            }
        }

        OpenNotebookPayload.Page p = current();
        if (p == null) return;

        // --- the page title, on the ribbon ------------------------------
        String title = p.seen() ? p.name()
                : Component.translatable("screen.wildhunt.notebook.unknown").getString();
        int ribbonMid = left + scaled(RIBBON_X) + scaled(RIBBON_W) / 2;
        // Below 2x the title may run a little past the ribbon's ends.
        title = clip(title, scaled(RIBBON_W) + (scale < 2 ? 20 : 0));
        // Centres 8 px text in the 12-pixel ribbon, then lifts it 1.5 px per scale step. At scale
        // 2 that is (24 - 8) / 2 - 3 = 5.
        int textY = top + scaled(RIBBON_Y) + (scaled(12) - 8) / 2 - Math.round(1.5f * scale);
        g.drawString(font, title, ribbonMid - font.width(title) / 2, textY, C_INK, false);

        // --- the description box ----------------------------------------
        int nx = left + scaled(RIGHT_X), ny = top + scaled(RIGHT_Y), nw = scaled(RIGHT_W);
        int bottom = ny + scaled(RIGHT_H);

        if (!p.seen()) {  // not seen yet: no record of it
            g.drawWordWrap(font, Component.translatable("screen.wildhunt.notebook.unseen"),
                    nx, ny + 2, nw, C_FAINT);
            return;
        }

        // Research figure, the tier right-aligned when there is room, then the
        // research bar.
        g.drawString(font, Component.translatable(
                "screen.wildhunt.habitat.research", p.research()), nx, ny, C_INK, false);
        String tier = Component.translatable("screen.wildhunt.habitat.tier", p.tier()).getString();
        // 70 px are reserved at the left for the research figure.
        if (font.width(tier) + 70 < nw) {  // only where it's not printed over the figure
            g.drawString(font, tier, nx + nw - font.width(tier), ny, C_FAINT, false);
        }
        g.fill(nx, ny + 11, nx + nw, ny + 15, C_BAR);
        // Multiplying before dividing keeps integer precision. At nw 127 and 40% the fill is 5080
        // / 100 = 50 px, and research above 100 still fills only the track.
        g.fill(nx, ny + 11, nx + nw * Math.min(100, p.research()) / 100, ny + 15, C_GREEN);
        int y = ny + 20;

        // Capture counts.
        y = line(g, nx, y, nw, bottom, Component.translatable(
                "screen.wildhunt.notebook.captures", p.captures(), p.residents(), p.kept()).getString(), C_INK);

        // Weaknesses, materials and parts show a lock until research reaches
        // 25, 50 and 75%.
        y = line(g, nx, y, nw, bottom, p.weak().isEmpty() ? locked(25, p.research())
                : Component.translatable("screen.wildhunt.habitat.weak", p.weak()).getString(),
                p.weak().isEmpty() ? C_FAINT : C_RED);

        // An empty resist list gives null, so the line is skipped and takes no space.
        y = line(g, nx, y, nw, bottom, p.resist().isEmpty() ? null
                : Component.translatable("screen.wildhunt.habitat.resist", p.resist()).getString(), C_INK);

        y = line(g, nx, y, nw, bottom, p.materials().isEmpty() ? locked(50, p.research())
                : Component.translatable("screen.wildhunt.habitat.materials", p.materials()).getString(),
                p.materials().isEmpty() ? C_FAINT : C_INK);

        y = line(g, nx, y, nw, bottom, p.parts().isEmpty() ? locked(75, p.research())
                : Component.translatable("screen.wildhunt.habitat.parts",
                        Component.translatable(p.parts()).getString()).getString(),
                p.parts().isEmpty() ? C_FAINT : C_INK);

        // Habitat last.
        line(g, nx, y, nw, bottom, Component.translatable(p.habitat()).getString(), C_FAINT);
    }

    /**
     * Returns null once progress reaches the threshold. An empty list past that point then shows
     * nothing.
     */
    private String locked(int at, int progress) {
        return progress >= at ? null
                : Component.translatable("screen.wildhunt.habitat.locked", at).getString();
    }

    /**
     * Draw one wrapped line if it still fits above the bottom of the box,
     * measured against what it actually wraps to.
     *
     * @return the y for the next line, or {@code y} unchanged if the text was
     *         {@code null} or didn't fit.
     */
    private int line(GuiGraphics g, int x, int y, int w, int bottom, String text, int colour) {
        if (text == null) return y;  // nothing to show
        Component c = Component.literal(text);
        int lines = font.split(c, w).size();
        // 9 px per wrapped line, the same height drawWordWrap uses.
        if (y + lines * 9 > bottom) return y;  // rather lose it than draw it on the art
        g.drawWordWrap(font, c, x, y, w, colour);
        // Three extra pixels separate one entry from the next.
        return y + lines * 9 + 3;
    }

    private String clip(String text, int w) {
        // Keeps at least 4 px of text before the ".." even when w is tiny.
        return font.width(text) <= w ? text
                : font.plainSubstrByWidth(text, Math.max(4, w - font.width(".."))) + "..";
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

package com.zenvoza.wildhunt.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * The guild-board frame, tiled out of the guild board texture, laid out
 * left to right along the top band:
 *
 * <blockquote>left end cap, side plate, centre bracket, the centre plate,
 * and the mirrored right side.</blockquote>
 *
 * {@link #width} and {@link #height} give the total frame size for a given
 * content size, so the frame fits whatever the text comes to.
 */
public final class BoardFrame {

    /**
     * Sampled as a 256x256 sheet, as passed to every blit in tile.
     */
    private static final ResourceLocation ART =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/gui/guild_board.png");

    /** Every column and band of the frame, in source pixels. */
    public static final int LEFT = 11;          // the left rivet column
    public static final int DIVIDER = 8;        // between the two columns
    public static final int RIGHT = 11;         // the right rivet column
    public static final int TOP = 30;
    public static final int BOTTOM = 14;

    // Texture row where the top band's artwork starts.
    private static final int ART_Y = 42;

    private static final int PANEL_DARK = 0xFF201D1B;

    private BoardFrame() {}

    /** Content widths to total frame width. */
    public static int width(int leftWidth, int rightWidth) {
        // Example: columns of 200 and 180 give 11 + 200 + 8 + 180 + 11 = 410.
        return LEFT + leftWidth + DIVIDER + rightWidth + RIGHT;
    }

    /** Body height to total frame height. */
    public static int height(int bodyHeight) {
        return TOP + bodyHeight + BOTTOM;
    }

    /** Where the 78-pixel centre plate starts. */
    private static int centreStart(int total) {
        // Integer division rounds down, so an odd remainder leaves the spare pixel on the right.
        // Example: a total of 430 puts the plate at 176.
        return (total - 78) / 2;
    }

    // Midpoints of the three plates of the top band, for centring their
    // labels on them.

    public static int leftPlateMid(int total) {
        // TOP + 1 comes to 31, the width of the left end cap, so this is the midpoint between that
        // cap and the left centre bracket at cs - 11.
        return (TOP + 1 + (centreStart(total) - RIGHT)) / 2;
    }

    public static int centrePlateMid(int total) {
        // 39 is half the 78-pixel plate.
        return centreStart(total) + 39;
    }

    public static int rightPlateMid(int total) {
        int after = total - 30;
        // The right plate runs from the end of the right bracket (78 + 12 past cs) to the right
        // end cap, which takes the last 30 pixels.
        return (centreStart(total) + 90 + after) / 2;
    }

    /** The room a side plate leaves for its text, after its margin. */
    public static int sidePlateRoom(int total) {
        // The left plate's span from 31 to cs - 11, less a 10-pixel margin. Example: a total of
        // 430 leaves 176 - 11 - 31 - 10 = 124.
        return centreStart(total) - RIGHT - 31 - 10;
    }

    /** Single-line text baselines at the given scale, less half a line. */
    public static int sideTextY(int scale){ return Math.round(18.5f * scale) - 4; }
    /**
     * Math.round rounds halves up, so scale 1 gives 19 - 4 = 15 here and 21 - 4 = 17 for the
     * centre.
     */
    public static int centreTextY(int scale){ return Math.round(20.5f * scale) - 4; }

    /**
     * Draw the whole frame, kept 1:1 to its source pixels (GUI coordinate
     * x scale): pieces are tiled rather than stretched, so they never smear.
     */
    public static void draw(GuiGraphics g, int x, int y, int leftWidth, int rightWidth,
                            int bodyHeight, int scale) {
        int total = width(leftWidth, rightWidth);
        int leftColumn = LEFT;
        int divider = LEFT + leftWidth;
        int rightColumn = divider + DIVIDER;
        int rightEnd = rightColumn + rightWidth;

        int cs = centreStart(total);

        // The top band, in source pixels.
        tile(g, x, y, 0, 0, 31, 27, 0, ART_Y, 31, 27, scale);               // left end cap
        tile(g, x, y, 31, 0, 9, 27, 31, ART_Y, 9, 27, scale);               // left plate start
        // Its width of cs - 61 makes it end at cs - 21, exactly where the plate end starts. A
        // negative width draws nothing.
        tile(g, x, y, 40, 0, cs - 11 - 31 - 19, 27, 40, ART_Y, 28, 27, scale); // left plate fill
        tile(g, x, y, cs - 21, 0, 10, 27, 68, ART_Y, 10, 27, scale);        // left plate end
        tile(g, x, y, cs - RIGHT, 0, 11, 27, 78, ART_Y, 11, 27, scale);     // centre bracket left
        // Source columns run on without gaps from 0 to 256, one piece after another.
        tile(g, x, y, cs, 0, 78, 27, 89, ART_Y, 78, 27, scale);             // centre plate
        tile(g, x, y, cs + 78, 0, 12, 27, 167, ART_Y, 12, 27, scale);       // centre bracket right
        int afterCap = cs + 90;                                             // after the centre bracket ends
        tile(g, x, y, afterCap, 0, 9, 27, 179, ART_Y, 9, 27, scale);        // right plate start
        // This ends at total - 40, where the right plate end starts, just as the left fill does.
        tile(g, x, y, afterCap + 9, 0, total - 30 - afterCap - 19, 27, 188, ART_Y, 28, 27, scale);
        tile(g, x, y, total - 30 - 10, 0, 10, 27, 216, ART_Y, 10, 27, scale);   // right plate end
        tile(g, x, y, total - 30, 0, 30, 27, 226, ART_Y, 30, 27, scale);        // right end cap

        // Short band joining the top to the columns.
        columns(g, x, y, 27, 3, 69, leftColumn, leftWidth, divider,
                rightColumn, rightWidth, rightEnd, scale);

        // Dark fill behind the two text panels.
        int bodyY = TOP;
        g.fill(x + leftColumn * scale, y + bodyY * scale,
               x + divider * scale, y + (bodyY + bodyHeight) * scale, PANEL_DARK);
        g.fill(x + rightColumn * scale, y + bodyY * scale,
               x + rightEnd * scale, y + (bodyY + bodyHeight) * scale, PANEL_DARK);

        // The outer sides and the divider stretch with the body height.
        strip(g, x, y, 0, bodyY, bodyHeight, 0, 11, 18, 49, scale);
        // The strip's param v is passed to tile as the source column.
        strip(g, x, y, divider, bodyY, bodyHeight, 67, 8, 8, 9, scale);
        strip(g, x, y, rightEnd, bodyY, bodyHeight, 245, 11, 18, 49, scale);

        // The bottom band.
        columns(g, x, y, TOP + bodyHeight, 14, 199, leftColumn, leftWidth,
                divider, rightColumn, rightWidth, rightEnd, scale);
    }

    /** Tile the three posts and two column gaps across one band. */
    private static void columns(GuiGraphics g, int x, int y, int ay, int h, int v,
                                int leftColumn, int leftWidth, int divider,
                                int rightColumn, int rightWidth, int rightEnd, int scale) {
        tile(g, x, y, 0, ay, 11, h, 0, v, 11, h, scale);
        tile(g, x, y, leftColumn, ay, leftWidth, h, 20, v, 40, h, scale);
        tile(g, x, y, divider, ay, 8, h, 67, v, 8, h, scale);
        tile(g, x, y, rightColumn, ay, rightWidth, h, 90, v, 140, h, scale);
        tile(g, x, y, rightEnd, ay, 11, h, 245, v, 11, h, scale);
    }

    /**
     * A vertical strip as three bands: a fixed head, a middle tiled down
     * to fill the height, and a fixed foot.
     */
    private static void strip(GuiGraphics g, int x, int y, int dx, int ay, int bodyHeight,
                              int v, int w, int head, int foot, int scale) {
        int mid = Math.max(0, bodyHeight - head - foot);
        // The head and foot are always drawn at full size. For the outer sides that needs a body
        // of at least 18 + 49 = 67.
        tile(g, x, y, dx, ay, w, head, v, 72, w, head, scale);
        // The 40-row middle tile is taken 10 rows below the head, not right after it.
        tile(g, x, y, dx, ay + head, w, mid, v, 72 + head + 10, w, 40, scale);
        // The foot is taken from the rows just above 199, where the bottom band's artwork starts.
        tile(g, x, y, dx, ay + head + mid, w, foot, v, 199 - foot, w, foot, scale);
    }

    /**
     * Tile a source rectangle out to dw x dh dest pixels: whole tiles
     * repeat, the last one in each direction is clipped.
     */
    private static void tile(GuiGraphics g, int x, int y, int dx, int dy, int dw, int dh,
                             int u, int v, int tw, int th, int scale) {
        for (int yy = 0; yy < dh; yy += th) {
            int hh = Math.min(th, dh - yy);
            for (int xx = 0; xx < dw; xx += tw) {
                int ww = Math.min(tw, dw - xx);
                // Each source pixel becomes a scale x scale block. Example: dw 100 with a 28-wide
                // tile gives tiles at 0, 28 and 56, then a clipped 16-wide one at 84.
                g.blit(ART, x + (dx + xx) * scale, y + (dy + yy) * scale,
                        ww * scale, hh * scale,
                        u, v, ww, hh, 256, 256);
            }
        }
    }
}

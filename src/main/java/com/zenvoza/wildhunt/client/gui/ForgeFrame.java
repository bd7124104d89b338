package com.zenvoza.wildhunt.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * The smithy chrome around a menu, cut from one sheet ({@code textures/gui/smithy.png}).
 *
 * <p>The sheet is a set of cells: corners and bosses are drawn at their real size, the strips
 * between them are tiled to fill any panel size. The small helpers beside {@link #draw} let each
 * screen size itself and place its labels on the frame.</p>
 *
 * <p>Everything is measured in source pixels scaled by {@code k}.</p>
 */
public final class ForgeFrame {
    private static final ResourceLocation ART = ResourceLocation.fromNamespaceAndPath(
            "wildhunt", "textures/gui/smithy.png");

    private ForgeFrame() {}

    /** Tallest body the sheet's bar cells cover, in source pixels. */
    private static final int BODY = 198;

    // Cell geometry of the sheet, in source pixels.
    public static final int LEFT = 13;
    public static final int DIVIDER = 12;
    public static final int RIGHT = 14;
    public static final int TOP = 27;
    public static final int FOOT = 3;
    public static final int BOTTOM = 28;

    /** Fill colour behind both panels. */
    private static final int PANEL_DARK = 0xFF0E0D0C;

    // ------------------------------------------------------------------ geometry for callers

    /** Frame width that makes both panels exactly {@code leftW} and {@code rightW} wide. */
    public static int width(int leftW, int rightW, int k) {
        // The three bars take their full cell widths, 39 source pixels in all. At k = 2 with
        // panels 100 and 200 wide, the frame is 78 + 300 = 378.
        return (LEFT + DIVIDER + RIGHT) * k + leftW + rightW;
    }

    /** Frame height that leaves a {@code bodyH} body between the top rim and the foot bar. */
    public static int height(int bodyH, int k) {
        // The top rim, foot bar and bottom rim take 58 source rows, so bodyH 150 at k = 2 gives
        // 116 + 150 = 266.
        return TOP * k + bodyH + (FOOT + BOTTOM) * k;
    }

    /** X offset of the middle of the left header plate, for centring text over it. */
    public static int leftPlateMid(int leftW, int k) {
        // At k = 2 with leftW = 100 this is (66 + 130) / 2 = 98.
        return (33 * k + (LEFT * k + leftW + 2 * k)) / 2;
    }

    /** X offset of the middle of the right header plate. */
    public static int rightPlateMid(int leftW, int rightW, int k) {
        int start = 34 * k + leftW;
        int end = 25 * k + leftW + rightW - 35 * k;
        // At k = 2, leftW = 100 and rightW = 200, start is 168, end is 280 and the middle is 224.
        return (start + end) / 2;
    }

    /** Y offset that sits text on the header plates. */
    public static int plateTextY(int k) {
        // Math.round rounds the half up, so k = 2 gives 21 and k = 3 gives 34.
        return Math.round(12.5f * k) - 4;
    }

    // ------------------------------------------------------------------ the draw

    /**
     * Paint the frame with its top-left at ({@code x}, {@code y}) around two panels
     * {@code leftW} and {@code rightW} wide and {@code bodyH} tall.
     */
    public static void draw(GuiGraphics g, int x, int y, int leftW, int rightW, int bodyH, int k) {
        // Integer division drops any remainder, so panel widths that are not multiples of k draw
        // narrower than width() counted.
        int leftA = leftW / k;             // panel widths, in source pixels
        int rightA = rightW / k;
        // Capped at BODY, the tallest run of bar rows the sheet holds.
        int bodyA = Math.min(BODY, bodyH / k);

        int xB = x + LEFT * k;             // left panel
        int xC = xB + leftA * k;           // middle divider
        int xD = xC + DIVIDER * k;         // right panel
        int xE = xD + rightA * k;          // right bar
        int yM = y + TOP * k;              // top of the bodies
        int yF = yM + bodyA * k;           // foot bars
        int yBt = yF + FOOT * k;           // bottom rim
        int totalA = LEFT + leftA + DIVIDER + rightA + RIGHT;

        // top rim: corners and bosses whole, plain strips tiled between them
        tile(g, x, y, LEFT, TOP, 0, 0, LEFT, TOP, k);
        tile(g, xB, y, 32, TOP, LEFT, 0, 32, TOP, k);
        // The boss (32) and end cap (8) take 40 source pixels. Below leftA 40 this strip's width
        // is zero or negative and tile draws nothing.
        tile(g, xB + 32 * k, y, leftA - 40, TOP, 45, 0, 15, TOP, k);
        tile(g, xB + (leftA - 8) * k, y, 8, TOP, 60, 0, 8, TOP, k);
        tile(g, xC, y, DIVIDER, TOP, 68, 0, DIVIDER, TOP, k);
        tile(g, xD, y, 20, TOP, 80, 0, 20, TOP, k);
        // Likewise the right panel has 20 + 46 = 66 fixed pixels.
        tile(g, xD + 20 * k, y, rightA - 66, TOP, 100, 0, 96, TOP, k);
        tile(g, xD + (rightA - 46) * k, y, 46, TOP, 196, 0, 46, TOP, k);
        tile(g, xE, y, RIGHT, TOP, 242, 0, RIGHT, TOP, k);

        // dark fill behind both panels
        g.fill(xB, yM, xC, yF, PANEL_DARK);
        g.fill(xD, yM, xE, yF, PANEL_DARK);

        // vertical bars, taken from the bottom of their cells when the body is short
        int srcY = TOP + (BODY - bodyA);
        tile(g, x, yM, LEFT, bodyA, 0, srcY, LEFT, bodyA, k);
        tile(g, xC, yM, DIVIDER, bodyA, 68, srcY, DIVIDER, bodyA, k);
        tile(g, xE, yM, RIGHT, bodyA, 242, srcY, RIGHT, bodyA, k);

        // foot bars under the panels
        tile(g, x, yF, LEFT, FOOT, 0, TOP + BODY, LEFT, FOOT, k);
        tile(g, xB, yF, leftA, FOOT, 30, TOP + BODY, 30, FOOT, k);
        tile(g, xC, yF, DIVIDER, FOOT, 68, TOP + BODY, DIVIDER, FOOT, k);
        tile(g, xD, yF, rightA, FOOT, 100, TOP + BODY, 100, FOOT, k);
        tile(g, xE, yF, RIGHT, FOOT, 242, TOP + BODY, RIGHT, FOOT, k);

        // bottom rim: corners whole, the band tiled across
        tile(g, x, yBt, 29, 28, 0, TOP + BODY + FOOT, 29, BOTTOM, k);
        // The bottom corners are 29 wide, wider than LEFT and RIGHT, so the band spans totalA less
        // 58.
        tile(g, x + 29 * k, yBt, totalA - 58, 28, 29, TOP + BODY + FOOT, 198, BOTTOM, k);
        tile(g, x + (totalA - 29) * k, yBt, 29, 28, 227, TOP + BODY + FOOT, 29, BOTTOM, k);
    }

    /** Tile the {@code sw × sh} source cell at ({@code sx},{@code sy}) across {@code dw × dh}. */
    private static void tile(GuiGraphics g, int dx, int dy, int dw, int dh,
                             int sx, int sy, int sw, int sh, int k) {
        // The last tile in each direction is cut to what remains. A zero or negative span draws
        // nothing.
        for (int oy = 0; oy < dh; oy += sh) {
            int h = Math.min(sh, dh - oy);
            for (int ox = 0; ox < dw; ox += sw) {
                int w = Math.min(sw, dw - ox);
                // Source coordinates stay in sheet pixels and only the destination is scaled, so a
                // partial tile crops the cell rather than squashing it. 256 × 256 is the sheet
                // size passed to blit.
                g.blit(ART, dx + ox * k, dy + oy * k, w * k, h * k, sx, sy, w, h, 256, 256);
            }
        }
    }
}

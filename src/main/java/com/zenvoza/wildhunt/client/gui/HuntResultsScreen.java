/*
 * Shows a results panel built from one HuntResultsPayload, without pausing the game. init sizes
 * the panel from the payload's list lengths and places the continue button. tick advances a reveal
 * counter and plays a sound, and render draws the header, stats, rank bar, three item groups and
 * an optional party table. The counter is shared by tick, mouseClicked and drawGroup: drawGroup
 * numbers slots across all groups in order and draws an item only while its running index is below
 * the counter. The hovered stack is collected while the groups are drawn and its tooltip is
 * rendered after the widgets.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.network.HuntResultsPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Results screen: a bordered panel with the numbers (time, rank, points,
 * coins, broken parts) on top and the haul (reward box + capture loot +
 * monster carves) below. Items reveal one by one and each reveal lands with
 * a pickup sound; a click skips the reveal.
 */
public class HuntResultsScreen extends Screen {

    /**
     * Base panel size before extra item rows and the party section are added.
     */
    private static final int PANEL_W = 330;
    private static final int PANEL_H = 214;
    /** Dynamic once a party exists (party-damage section adds rows). */
    private int panelH = PANEL_H;

    // ── palette (ARGB) ──
    private static final int COLOR_BG = 0xE0141010;
    private static final int COLOR_PANEL = 0xF01E1616;
    private static final int COLOR_BORDER = 0xFF6B3A22;
    private static final int COLOR_BAND = 0xFF3A1E14;
    private static final int COLOR_SLOT = 0xFF2C221E;
    private static final int COLOR_SLOT_EDGE = 0xFF55403A;
    private static final int COLOR_TEXT = 0xFFE8DCC8;
    private static final int COLOR_DIM = 0xFF9C8E7A;
    private static final int COLOR_GOLD = 0xFFE6B84A;
    private static final int COLOR_GREEN = 0xFF8EDB6A;
    private static final int COLOR_PURPLE = 0xFFD39BFF;
    private static final int COLOR_BAR_BG = 0xFF3A2E28;
    private static final int COLOR_BAR = 0xFFE6B84A;

    /**
     * 20 px per slot, which gives 18 px of interior after the 1 px frame offsets in drawGroup.
     */
    private static final int SLOT = 20; // slot size in pixels, frame included
    /** Ticks between item reveals. */
    private static final int REVEAL_EVERY = 3;

    /**
     * The payload is read-only here; every value on screen comes from it.
     */
    private final HuntResultsPayload r;
    private int left, top;
    /**
     * Counts ticks since the screen opened and drives both the reveal pace and the rank-up blink.
     */
    private int ticks;
    /**
     * Number of items drawn so far, from 0 up to totalItems.
     */
    private int revealed;
    private int totalItems;

    public HuntResultsScreen(HuntResultsPayload results) {
        super(Component.translatable("screen.wildhunt.results"));
        this.r = results;
        // Fixed at construction as the combined size of the three item groups drawGroup walks.
        this.totalItems = results.rewardBox().size() + results.captureRewards().size() + results.carves().size();
    }

    @Override
    protected void init() {
        // Height is base 214, plus 16 + 11 per party row, plus 20 per wrapped item row. Three
        // contributions and 13 carves give 214 + 49 + 20 = 283.
        panelH = PANEL_H + (r.contributions().isEmpty() ? 0 : 16 + r.contributions().size() * 11)
                + SLOT * (extraRows(r.rewardBox()) + extraRows(r.captureRewards()) + extraRows(r.carves()));
        // init runs again when the window resizes, so centering and button placement follow it.
        this.left = (this.width - PANEL_W) / 2;
        this.top = (this.height - panelH) / 2;
        // The 90×20 button sits 10 px from the panel's right edge and 8 px above its bottom.
        addRenderableWidget(Button.builder(Component.translatable("screen.wildhunt.results.continue"),
                        b -> onClose())
                .bounds(left + PANEL_W - 100, top + panelH - 28, 90, 20).build());
    }

    @Override
    public void tick() {
        ticks++;
        // One item every 3 ticks, so 10 items finish at tick 30, which is 1.5 s at 20 ticks per
        // second.
        if (revealed < totalItems && ticks % REVEAL_EVERY == 0) {
            // Pitch is 1.4 + 0.03 × revealed (1.7 for the 10th item) at volume 0.6.
            revealed++;
            // reveal pickup — pitch rises as the haul fills in
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.ITEM_PICKUP, 1.4f + revealed * 0.03f, 0.6f));
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click during the reveal only completes it and is consumed, so the button takes a
        // second click.
        if (revealed < totalItems) { revealed = totalItems; return true; }  // skip the reveal
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        Font font = this.font;
        // vanilla background, then our own flat dim on top
        renderBackground(g, mouseX, mouseY, partial);
        g.fill(0, 0, width, height, COLOR_BG);
        // A 1 px border comes from filling a rectangle one pixel larger under the panel.
        g.fill(left - 1, top - 1, left + PANEL_W + 1, top + panelH + 1, COLOR_BORDER);
        g.fill(left, top, left + PANEL_W, top + panelH, COLOR_PANEL);
        g.fill(left, top, left + PANEL_W, top + 24, COLOR_BAND);

        // ── header ──
        String headline = Component.translatable(r.captured()
                ? "screen.wildhunt.results.captured" : "screen.wildhunt.results.complete").getString();
        // Stars are clamped to 1..7, the same rule as the HUD.
        String stars = "★".repeat(Math.max(1, Math.min(r.stars(), 7)));
        String name = Component.translatable(r.nameKey()).getString();
        g.drawCenteredString(font, headline, left + PANEL_W / 2, top + 4,
                r.captured() ? COLOR_PURPLE : COLOR_GOLD);
        g.drawCenteredString(font, stars + " " + name, left + PANEL_W / 2, top + 14, COLOR_TEXT);

        // second column: rank and progress bar
        int colA = left + 12;
        // The right column starts 23 px past the panel's center.
        int colB = left + PANEL_W / 2 + 23;
        int y = top + 32;

        // ── the numbers ──
        long secs = r.elapsedTicks() / 20;
        String time = String.format("%02d:%02d", secs / 60, secs % 60);
        // The limit shows whole minutes only, always with ":00".
        String limit = String.format("%02d:00", r.timeLimitMinutes());
        g.drawString(font, Component.translatable("screen.wildhunt.results.time").getString(), colA, y, COLOR_DIM);
        g.drawString(font, time + "  / " + limit, colA + 70, y, COLOR_TEXT);

        String rank = Component.translatable("screen.wildhunt.results.rank",
                r.oldRank(), r.newRank()).getString();
        g.drawString(font, rank, colB, y, r.newRank() > r.oldRank() ? COLOR_GREEN : COLOR_TEXT);
        // The rank-up tag blinks, visible for 8 ticks and then hidden for 8.
        if (r.newRank() > r.oldRank() && (ticks / 8) % 2 == 0) {
            String up = Component.translatable("screen.wildhunt.results.rank_up").getString();
            g.drawString(font, up, left + PANEL_W - 12 - font.width(up), y, COLOR_GOLD);
        }
        y += 13;

        g.drawString(font, Component.translatable("screen.wildhunt.results.points").getString(), colA, y, COLOR_DIM);
        String pts = "+" + r.basePoints()
                + (r.bonusPoints() > 0
                        ? "  " + Component.translatable("screen.wildhunt.results.capture_bonus", r.bonusPoints()).getString()
                        : "");
        // The points text is truncated to fit between the value column and 6 px before the right
        // column.
        g.drawString(font, font.plainSubstrByWidth(pts, colB - 6 - (colA + 70)), colA + 70, y, COLOR_GOLD);
        // progress bar to the next rank
        int barX = colB, barW = 130, barH = 6;
        // span is at least 1 to avoid dividing by zero. Start 100, end 300 and 250 points give
        // 150/200 = 0.75, which fills 97.5 px and rounds to 98 of 130.
        int span = Math.max(1, r.rankEndPoints() - r.rankStartPoints());
        float fill = r.rankEndPoints() <= r.newRankPoints() ? 1f
                : (float) (r.newRankPoints() - r.rankStartPoints()) / span;
        g.fill(barX, y + 1, barX + barW, y + 1 + barH, COLOR_BAR_BG);
        g.fill(barX, y + 1, barX + Math.round(barW * Math.max(0, Math.min(1, fill))), y + 1 + barH, COLOR_BAR);
        // Zero or negative points remaining shows the max-rank label instead of a count.
        int toNext = r.rankEndPoints() - r.newRankPoints();
        String next = toNext <= 0 ? Component.translatable("screen.wildhunt.results.max_rank").getString()
                : Component.translatable("screen.wildhunt.results.to_next", toNext).getString();
        g.drawString(font, next, barX, y + 9, COLOR_DIM);
        y += 13;

        g.drawString(font, Component.translatable("screen.wildhunt.results.coins").getString(), colA, y, COLOR_DIM);
        g.drawString(font, "+" + r.coins(), colA + 70, y, COLOR_GOLD);
        y += 13;

        if (!r.partsBroken().isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String part : r.partsBroken()) {
                // Each part id is appended to a key prefix to get its localized name.
                names.add(Component.translatable("screen.wildhunt.results.part." + part).getString());
            }
            String parts = Component.translatable("screen.wildhunt.results.parts",
                    String.join(", ", names)).getString();
            g.drawString(font, font.plainSubstrByWidth(parts, PANEL_W - 24), colA, y + 4, COLOR_GREEN);
        }

        // ── the haul ──
        y += 18;
        HoverRenderer hover = new HoverRenderer();
        // A running slot index across all three groups, compared against revealed.
        int shown = 0;
        shown = drawGroup(g, font, colA, y, shown, r.rewardBox(), "screen.wildhunt.results.box", mouseX, mouseY, hover);
        // nextY always reserves the reward-box row; the other groups reserve space only when
        // non-empty, matching what drawGroup skips.
        shown = drawGroup(g, font, colA, y = nextY(y, r.rewardBox(), true), shown, r.captureRewards(),
                "screen.wildhunt.results.capture", mouseX, mouseY, hover);
        shown = drawGroup(g, font, colA, y = nextY(y, r.captureRewards(), false), shown, r.carves(),
                "screen.wildhunt.results.carves", mouseX, mouseY, hover);
        y = nextY(y, r.carves(), false);
        if (!r.contributions().isEmpty()) {
            // per-player damage, damage share and carts
            g.drawString(font, Component.translatable("screen.wildhunt.results.party").getString(),
                    colA, y + 4, COLOR_GOLD);
            g.drawString(font, Component.translatable("screen.wildhunt.results.party_damage").getString(),
                    colA + 120, y + 4, COLOR_DIM);
            g.drawString(font, Component.translatable("screen.wildhunt.results.party_share").getString(),
                    colA + 190, y + 4, COLOR_DIM);
            g.drawString(font, Component.translatable("screen.wildhunt.results.party_carts").getString(),
                    colA + 250, y + 4, COLOR_DIM);
            long total = 0;
            // Rows are pipe-separated as name, damage and carts, and missing or non-numeric fields
            // count as 0.
            for (String row : r.contributions()) total += parseLong(row, 1);
            int ry = y + 16;
            for (String row : r.contributions()) {
                String[] parts = row.split("\\|");
                long dmg = parseLong(row, 1);
                long carts = parseLong(row, 2);
                // Share is rounded, so 300 of 900 damage shows 33%; with zero total damage
                // everyone shows 0%.
                int share = total <= 0 ? 0 : (int) Math.round(100.0 * dmg / total);
                // The local player's row is highlighted by name match.
                boolean me = mc().player != null && parts[0].equals(mc().player.getName().getString());
                g.drawString(font, font.plainSubstrByWidth(parts[0], 110), colA, ry,
                        me ? COLOR_GOLD : COLOR_TEXT);
                g.drawString(font, Long.toString(dmg), colA + 120, ry, COLOR_TEXT);
                g.drawString(font, share + "%", colA + 190, ry,
                        share >= 50 ? COLOR_GREEN : COLOR_TEXT);
                g.drawString(font, Long.toString(carts), colA + 250, ry,
                        carts > 0 ? COLOR_DIM : COLOR_TEXT);
                ry += 11;
            }
        }

        // Widgets are drawn after the panel so the button sits above it.
        for (Renderable widget : renderables) widget.render(g, mouseX, mouseY, partial);
        // The tooltip is drawn last so it covers everything else.
        if (!hover.stack.isEmpty()) {
            g.renderTooltip(font, hover.stack, mouseX, mouseY);
        }
    }

    /**
     * Returns field index of a pipe-separated row, or 0 when the field is absent or not a number.
     */
    private static long parseLong(String row, int index) {
        String[] parts = row.split("\\|");
        if (index >= parts.length) return 0;
        try { return Long.parseLong(parts[index]); } catch (NumberFormatException e) { return 0; }
    }

    private static Minecraft mc() { return Minecraft.getInstance(); }

    /** Item rows beyond the first that a group wraps onto. */
    private static int extraRows(List<?> group) {
        // (n + 10) / 11 is ceiling(n / 11) for 11 slots per row: 12 items make 2 rows, so 1 extra,
        // and 0 items give 0.
        return Math.max(0, (group.size() + 10) / 11 - 1);
    }

    private int nextY(int y, List<?> group, boolean alwaysShown) {
        // skipped groups take no space
        if (group.isEmpty() && !alwaysShown) return y;
        // An empty but always-shown group still takes one row, and each group adds a 4 px gap
        // below it.
        return y + SLOT * Math.max(1, (group.size() + 10) / 11) + 4;
    }

    private int drawGroup(GuiGraphics g, Font font, int x, int y, int shown,
                          List<ItemStack> stacks, String labelKey,
                          int mouseX, int mouseY, HoverRenderer hover) {
        // Returns shown unchanged, so skipped groups do not shift later slot indices.
        if (stacks.isEmpty() && !labelKey.equals("screen.wildhunt.results.box")) {
            // only the reward box row is shown when empty
            return shown;
        }
        g.drawString(font, Component.translatable(labelKey).getString(), x, y + 6, COLOR_GOLD);
        // Slots start 78 px right of the label.
        int sx = x + 78;
        if (stacks.isEmpty()) {
            g.drawString(font, Component.translatable("screen.wildhunt.results.none").getString(),
                    sx, y + 6, COLOR_DIM);
        }
        for (int i = 0; i < stacks.size(); i++) {
            // Slots wrap every 11 columns, one SLOT height per row.
            int cx = sx + (i % 11) * SLOT;
            int cy = y + (i / 11) * SLOT;
            // slot frame
            g.fill(cx - 1, cy - 1, cx + SLOT - 1, cy + SLOT - 1, COLOR_SLOT_EDGE);
            g.fill(cx, cy, cx + SLOT - 2, cy + SLOT - 2, COLOR_SLOT);
            // Slots are framed from the start, but the item appears only once the counter passes
            // its index.
            if (shown < revealed) {
                ItemStack stack = stacks.get(i);
                g.renderItem(stack, cx + 1, cy + 1);
                g.renderItemDecorations(font, stack, cx + 1, cy + 1);
                // Hit-testing uses the 18×18 interior, and only revealed items can set the
                // tooltip.
                if (mouseX >= cx && mouseX < cx + SLOT - 2 && mouseY >= cy && mouseY < cy + SLOT - 2) {
                    hover.set(stack);
                }
            }
            // Incremented for unrevealed slots too, so every slot keeps a fixed reveal order.
            shown++;
        }
        return shown;
    }

    /**
     * A mutable holder passed through the drawGroup calls, so the hovered stack found while
     * drawing can be used after the widgets render.
     */
    private static class HoverRenderer {
        ItemStack stack = ItemStack.EMPTY;
        void set(ItemStack s) { this.stack = s; }
    }
}

/*
 * Shows a fixed 420×250 panel centred on screen, with a scrollable list of at most eight entry
 * rows on the left and a detail column for the selected entry on the right, all read from the
 * server payload given to the constructor. Clicking a row changes the selected index, cancels any
 * pending release confirmation and recomputes which action buttons are active. Each action button
 * sends a HabitatActionPayload with the selected entry's id to the server. The screen never alters
 * its own copy of the data after an action, and it does not pause the game.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.network.HabitatActionPayload;
import com.zenvoza.wildhunt.network.OpenHabitatScreenPayload;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Habitat roster: lists the entries sent by the server, lets the player bring, store or release
 * the selected one and shows what its research has revealed.
 */
public class HabitatScreen extends Screen {
    private static final int PANEL_W = 420;
    private static final int PANEL_H = 250;
    private static final int LIST_W = 150;
    private static final int ROWS = 8;
    private static final int ROW_H = 20;

    private static final int COLOR_PANEL = 0xF01A1616;
    private static final int COLOR_BORDER = 0xFF6B4A22;
    private static final int COLOR_TEXT = 0xFFE8DCC8;
    private static final int COLOR_DIM = 0xFF9C8E7A;
    private static final int COLOR_GOLD = 0xFFE6B84A;
    private static final int COLOR_OK = 0xFF7BD87B;
    private static final int COLOR_BAD = 0xFFE05A4A;
    private static final int COLOR_ROW = 0xFF2E2622;
    private static final int COLOR_ROW_SEL = 0xFF4A3A2C;

    private final OpenHabitatScreenPayload data;
    private int left;
    private int top;
    /**
     * Index into the payload's entries, starting at 0; it is only read through current(), which
     * clamps it, so an empty or shorter list never causes an out-of-range read.
     */
    private int selected;
    /**
     * Index of the first visible row; the arrow buttons keep it between 0 and entries.size() -
     * ROWS.
     */
    private int scroll;
    /** Two-click confirmation so a stray click doesn't release the selected entry. */
    private boolean armed;

    private Button bring;
    private Button store;
    private Button release;

    public HabitatScreen(OpenHabitatScreenPayload data) {
        super(Component.translatable("screen.wildhunt.habitat"));
        this.data = data;
    }

    /**
     * Returns null for an empty roster, otherwise clamps the selection into [0, size - 1]; every
     * button handler and the detail panel go through here, so null means there is nothing to act
     * on.
     */
    private OpenHabitatScreenPayload.Entry current() {
        List<OpenHabitatScreenPayload.Entry> list = data.entries();
        return list.isEmpty() ? null : list.get(Math.max(0, Math.min(selected, list.size() - 1)));
    }

    @Override
    protected void init() {
        left = (width - PANEL_W) / 2;
        top = (height - PANEL_H) / 2;

        // The button row sits 52 px above the panel's bottom edge; four 97-wide buttons with 4 px
        // gaps span 10 + 4×97 + 3×4 = 410, leaving a 10 px margin on the right of the 420 px
        // panel.
        int y = top + PANEL_H - 52;
        int w = 97;

        bring = addRenderableWidget(Button.builder(Component.translatable("screen.wildhunt.habitat.bring"),
                b -> {
                    var e = current();
                    if (e != null) PacketDistributor.sendToServer(
                            new HabitatActionPayload(HabitatActionPayload.Action.ASSIGN, e.id()));
                }).bounds(left + 10, y, w, 20).build());
        store = addRenderableWidget(Button.builder(Component.translatable("screen.wildhunt.habitat.store"),
                b -> {
                    var e = current();
                    if (e != null) PacketDistributor.sendToServer(
                            new HabitatActionPayload(HabitatActionPayload.Action.STORE, e.id()));
                }).bounds(left + 10 + w + 4, y, w, 20).build());
        release = addRenderableWidget(Button.builder(Component.translatable("screen.wildhunt.habitat.release"),
                b -> {
                    var e = current();
                    if (e == null) return;
                    // The first click only arms the button and relabels it in red; the RELEASE
                    // packet goes out on the second click, and selecting another row in between
                    // disarms it.
                    if (!armed) {
                        armed = true;
                        b.setMessage(Component.translatable("screen.wildhunt.habitat.confirm")
                                .withStyle(ChatFormatting.RED));
                        return;
                    }
                    PacketDistributor.sendToServer(
                            new HabitatActionPayload(HabitatActionPayload.Action.RELEASE, e.id()));
                    // The screen closes right after a release, so the now-stale roster is never
                    // shown again.
                    onClose();
                }).bounds(left + 10 + 2 * (w + 4), y, w, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + 10 + 3 * (w + 4), y, w, 20).build());

        // Arrows appear only when there are more entries than visible rows; with 12 entries,
        // scroll runs from 0 to 4.
        if (data.entries().size() > ROWS) {
            addRenderableWidget(Button.builder(Component.literal("\u25B2"),
                    b -> scroll = Math.max(0, scroll - 1)).bounds(left + 10, top + PANEL_H - 28, 20, 20).build());
            addRenderableWidget(Button.builder(Component.literal("\u25BC"),
                    b -> scroll = Math.min(data.entries().size() - ROWS, scroll + 1))
                    .bounds(left + 34, top + PANEL_H - 28, 20, 20).build());
        }
        refreshButtons();
    }

    /**
     * Runs after init and after each row change. Bring needs a habitat, an entry whose status is
     * not 2 (drawn as "here"), residents below capacity and a tier no higher than maxTier; for
     * example, 3 residents at capacity 3 disables it. Store needs a status other than 0 (drawn as
     * "stored").
     */
    private void refreshButtons() {
        var e = current();
        boolean can = e != null && e.canManage();
        bring.active = can && data.hasHabitat() && e.status() != 2
                && data.residents() < data.capacity() && e.tier() <= data.maxTier();
        store.active = can && e.status() != 0;
        release.active = can && data.hasHabitat();
        // Puts the normal label back whenever the button is not armed.
        if (!armed) release.setMessage(Component.translatable("screen.wildhunt.habitat.release"));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // This hit box matches the rows drawn in render, which start at top + 10 + 18 and take 8 ×
        // 20 = 160 px.
        int x = left + 10, y = top + 28;
        if (mouseX >= x && mouseX < x + LIST_W && mouseY >= y && mouseY < y + ROWS * ROW_H) {
            // For example, a click 45 px below the list top with scroll 2 gives row 45 / 20 + 2 =
            // 4.
            int row = (int) ((mouseY - y) / ROW_H) + scroll;
            // Clicks on the already selected row or below the last entry fall through to the
            // widgets, so they leave the release confirmation armed.
            if (row >= 0 && row < data.entries().size() && row != selected) {
                selected = row;
                armed = false;
                refreshButtons();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // A fill one pixel larger on each side, covered by the panel fill, leaves a one-pixel
        // border.
        g.fill(left - 1, top - 1, left + PANEL_W + 1, top + PANEL_H + 1, COLOR_BORDER);
        g.fill(left, top, left + PANEL_W, top + PANEL_H, COLOR_PANEL);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int x = left + 10, y = top + 10;

        g.drawString(font, Component.translatable("screen.wildhunt.habitat").withStyle(ChatFormatting.BOLD),
                x, y, COLOR_GOLD);
        String pen = data.hasHabitat()
                ? Component.translatable("screen.wildhunt.habitat.capacity",
                        data.residents(), data.capacity()).getString()
                : Component.translatable("screen.wildhunt.habitat.no_habitat").getString();
        g.drawString(font, pen, left + PANEL_W - 10 - font.width(pen), y,
                data.hasHabitat() ? COLOR_DIM : COLOR_BAD);

        // ---- roster ----
        var list = data.entries();
        if (list.isEmpty()) {
            g.drawWordWrap(font, Component.translatable("screen.wildhunt.habitat.none"),
                    x, y + 20, LIST_W, COLOR_DIM);
        }
        // Only the visible window from scroll to scroll + ROWS - 1 is drawn, cut short at the end
        // of the list.
        for (int i = scroll; i < Math.min(list.size(), scroll + ROWS); i++) {
            var e = list.get(i);
            int ry = y + 18 + (i - scroll) * ROW_H;
            g.fill(x, ry, x + LIST_W, ry + ROW_H - 2, i == selected ? COLOR_ROW_SEL : COLOR_ROW);
            g.drawString(font, clip(e.name(), LIST_W - 8), x + 4, ry + 2,
                    i == selected ? COLOR_GOLD : COLOR_TEXT);
            // Status 0 reads "stored", 1 reads "away" and any other value reads "here"; status 2
            // then swaps this for the one-based slot number and the state.
            String where = Component.translatable("screen.wildhunt.habitat.status."
                    + (e.status() == 0 ? "stored" : e.status() == 1 ? "away" : "here")).getString();
            if (e.status() == 2) {
                where = Component.translatable("screen.wildhunt.habitat.slot", e.slot() + 1).getString()
                        + " \u00B7 " + Component.translatable("screen.wildhunt.habitat.state." + e.state()).getString();
            }
            g.drawString(font, clip(where, LIST_W - 8), x + 4, ry + 11,
                    e.status() == 2 ? COLOR_OK : COLOR_DIM);
        }

        var e = current();
        if (e == null) return;

        // ---- detail ----
        int nx = left + 10 + LIST_W + 10, nw = PANEL_W - 10 - LIST_W - 20;
        int ny = y + 18;
        g.drawString(font, Component.literal(e.name()).withStyle(ChatFormatting.BOLD), nx, ny, COLOR_GOLD);
        g.drawString(font, clip(e.species() + " \u00B7 "
                + Component.translatable("screen.wildhunt.habitat.tier", e.tier()).getString()
                + " \u00B7 " + Component.translatable("screen.wildhunt.habitat.state." + e.state()).getString(), nw),
                nx, ny + 11, COLOR_DIM);

        // research meter
        g.fill(nx, ny + 24, nx + nw, ny + 30, 0xFF3A2A22);
        // Research is capped at 100 and multiplied before the integer division; with the 240 px
        // column, research 40 fills 240 × 40 / 100 = 96 px.
        g.fill(nx, ny + 24, nx + nw * Math.min(100, e.research()) / 100, ny + 30, COLOR_OK);
        g.drawString(font, Component.translatable("screen.wildhunt.habitat.research", e.research()),
                nx, ny + 33, COLOR_TEXT);

        // Each line returns the y for the next one. An empty field shows a locked notice until
        // research reaches its threshold (25, 50 or 75), after which locked() returns null and the
        // line is skipped; revealed text is drawn bright.
        int py = ny + 47;
        py = line(g, nx, py, nw, e.weak().isEmpty() ? locked(25, e.research())
                : Component.translatable("screen.wildhunt.habitat.weak", e.weak()).getString(),
                !e.weak().isEmpty());
        // Resistances have no lock and are simply left out when empty.
        py = line(g, nx, py, nw, e.resist().isEmpty() ? null
                : Component.translatable("screen.wildhunt.habitat.resist", e.resist()).getString(), true);
        py = line(g, nx, py, nw, e.materials().isEmpty() ? locked(50, e.research())
                : Component.translatable("screen.wildhunt.habitat.materials", e.materials()).getString(),
                !e.materials().isEmpty());
        py = line(g, nx, py, nw, e.parts().isEmpty() ? locked(75, e.research())
                : Component.translatable("screen.wildhunt.habitat.parts",
                        Component.translatable(e.parts()).getString()).getString(), !e.parts().isEmpty());
        line(g, nx, py, nw, Component.translatable(e.habitat()).getString(), false);
    }

    /**
     * Returns null once progress reaches the threshold, so the caller skips the line rather than
     * showing a stale lock.
     */
    private String locked(int at, int progress) {
        return progress >= at ? null
                : Component.translatable("screen.wildhunt.habitat.locked", at).getString();
    }

    /**
     * A null text leaves y unchanged; otherwise each wrapped line advances 10 px, plus a 2 px gap.
     */
    private int line(GuiGraphics g, int x, int y, int w, String text, boolean bright) {
        if (text == null) return y;
        net.minecraft.network.chat.Component c = Component.literal(text);
        int lines = font.split(c, w).size();
        g.drawWordWrap(font, c, x, y, w, bright ? COLOR_TEXT : COLOR_DIM);
        return y + lines * 10 + 2;
    }

    private String clip(String s, int w) {
        // The result, "..." included, fits within w pixels.
        return font.width(s) <= w ? s : font.plainSubstrByWidth(s, w - font.width("...")) + "...";
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

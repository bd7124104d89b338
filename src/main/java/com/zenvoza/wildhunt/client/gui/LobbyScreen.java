/*
 * Shows the lobby list sent by the server and turns button presses into LobbyActionPayload packets
 * back to it. A LobbyListPayload snapshot is held in data and replaced wholesale through update.
 * refreshButtons derives each button's enabled state from that snapshot and the current row
 * selection, so it runs after init, after each update and after each row click. Row clicks are
 * handled in mouseClicked before the widgets get the event, and render draws the panel and list
 * first and the widgets last.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.network.LobbyActionPayload;
import com.zenvoza.wildhunt.network.LobbyListPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client view of the server's lobby list. From here a player can create a
 * lobby, join the selected one, leave their own, or return.
 */
public class LobbyScreen extends Screen {

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 200;
    private static final int C_BG = 0xC0141010;
    private static final int C_PANEL = 0xF01E1616;
    private static final int C_BORDER = 0xFF6B3A22;
    private static final int C_TEXT = 0xFFE8DCC8;
    private static final int C_DIM = 0xFF9C8E7A;
    private static final int C_GOLD = 0xFFE6B84A;
    private static final int C_SEL = 0x60E6B84A;
    private static final int ROW_H = 14;

    /**
     * Latest snapshot from the server; its myLobby is negative while the player is in no lobby.
     */
    private LobbyListPayload data;
    /**
     * A position in data.rows(), not a lobby index; -1 means no row is picked.
     */
    private int selected = -1;
    private int left, top;
    private Button joinButton;
    private Button leaveButton;
    private Button returnButton;
    private Button createButton;

    public LobbyScreen(LobbyListPayload data) {
        super(Component.translatable("screen.wildhunt.lobbies.title"));
        this.data = data;
    }

    /**
     * The selection survives only while its position still exists in the new list. With 3 rows, a
     * selection of 3 or more falls back to -1 before the buttons are re-evaluated.
     */
    public void update(LobbyListPayload data) {
        this.data = data;
        if (selected >= data.rows().size()) selected = -1;
        refreshButtons();
    }

    @Override
    protected void init() {
        left = (width - PANEL_W) / 2;
        top = (height - PANEL_H) / 2;
        // Shared y of the button strip, 28 pixels above the panel bottom, at top+172.
        int by = top + PANEL_H - 28;

        createButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.wildhunt.lobbies.create"),
                b -> send(LobbyActionPayload.Action.CREATE, 0))
                .bounds(left + 10, by, 66, 20).build());
        // Sends the row's own lobby index rather than its position in the list, and does nothing
        // while no row is selected.
        joinButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.wildhunt.lobbies.join"),
                b -> { if (selected >= 0) send(LobbyActionPayload.Action.JOIN,
                        data.rows().get(selected).index()); })
                .bounds(left + 80, by, 50, 20).build());
        leaveButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.wildhunt.lobbies.leave"),
                b -> send(LobbyActionPayload.Action.LEAVE, 0))
                .bounds(left + 134, by, 50, 20).build());
        returnButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.wildhunt.lobbies.return"),
                b -> send(LobbyActionPayload.Action.RETURN, 0))
                .bounds(left + 188, by, 50, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                        b -> onClose())
                .bounds(left + PANEL_W - 58, by, 48, 20).build());
        refreshButtons();
    }

    private void refreshButtons() {
        boolean inLobby = data.myLobby() >= 0;
        createButton.active = !inLobby;
        // Join needs a selected row that is not the player's own lobby and has fewer than 4
        // members, so a row showing 4/4 leaves the button disabled.
        joinButton.active = selected >= 0
                && data.rows().get(selected).index() != data.myLobby()
                && data.rows().get(selected).members() < 4;
        leaveButton.active = inLobby;
        // Return is offered only while the payload reports the player is in the hub.
        returnButton.active = data.inHub();
    }

    private void send(LobbyActionPayload.Action action, int index) {
        PacketDistributor.sendToServer(new LobbyActionPayload(action, index));
        // Create, join and return close the screen; leave keeps it open.
        if (action == LobbyActionPayload.Action.CREATE
                || action == LobbyActionPayload.Action.JOIN
                || action == LobbyActionPayload.Action.RETURN) onClose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Row i spans y from top+40+14i to top+54+14i, the same layout render draws.
        int listX = left + 10, listY = top + 40;
        // Rows are tested before super, but only above the button strip, so the buttons keep
        // their clicks even where a row reaches into the strip.
        // With 10 rows the last one spans top+166..180, over buttons at top+172.
        for (int i = 0; i < data.rows().size(); i++) {
            int y = listY + i * ROW_H;
            // Rows are hit-tested across the panel width, less a 10-pixel margin on each side.
            if (mouseX >= listX && mouseX < left + PANEL_W - 10
                    && mouseY >= y && mouseY < y + ROW_H
                    && mouseY < top + PANEL_H - 28) {
                selected = i;
                refreshButtons();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        // Darkens the whole screen before the panel border and body are painted over it.
        g.fill(0, 0, width, height, C_BG);
        g.fill(left - 1, top - 1, left + PANEL_W + 1, top + PANEL_H + 1, C_BORDER);
        g.fill(left, top, left + PANEL_W, top + PANEL_H, C_PANEL);

        g.drawString(font, title, left + 10, top + 10, C_GOLD);
        // Where the player currently is: in the hub or in the world.
        String where = Component.translatable(data.inHub()
                ? "screen.wildhunt.lobbies.in_hub"
                : "screen.wildhunt.lobbies.in_world").getString();
        // Right-aligns the location label 10 pixels inside the panel's right edge.
        g.drawString(font, where, left + PANEL_W - 10 - font.width(where),
                top + 10, C_DIM);

        int listX = left + 10, listY = top + 40;
        g.drawString(font, Component.translatable(
                "screen.wildhunt.lobbies.header").getString(),
                listX, top + 26, C_DIM);
        if (data.rows().isEmpty()) {
            g.drawString(font, Component.translatable(
                    "screen.wildhunt.lobbies.none").getString(), listX, listY, C_DIM);
        }

        for (int i = 0; i < data.rows().size(); i++) {
            LobbyListPayload.Row r = data.rows().get(i);
            int y = listY + i * ROW_H;
            if (i == selected) {
                // The highlight covers the row shifted 2 pixels upward, from y-2 to y+12, framing
                // the text drawn at y.
                g.fill(listX - 2, y - 2, left + PANEL_W - 8, y + ROW_H - 2, C_SEL);
            }
            // The player's own lobby is matched by lobby index and drawn in gold.
            boolean mine = r.index() == data.myLobby();
            // Names are cut to 120 pixels so they end before the host column at +128.
            g.drawString(font, font.plainSubstrByWidth(r.name(), 120), listX, y,
                    mine ? C_GOLD : C_TEXT);
            g.drawString(font, r.host(), listX + 128, y, C_DIM);
            // The member count is shown against the same cap of 4 that gates the join button.
            g.drawString(font, r.members() + "/4", listX + 210, y, C_TEXT);
            if (r.hunting()) {
                g.drawString(font, Component.translatable(
                        "screen.wildhunt.lobbies.hunting").getString(),
                        listX + 240, y, 0xFFFF6A4A);
            }
        }
        // Widgets are rendered after the list, so the buttons stay above any row that reaches into
        // the button strip.
        for (Renderable widget : renderables) widget.render(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the list is open.
        return false;
    }
}

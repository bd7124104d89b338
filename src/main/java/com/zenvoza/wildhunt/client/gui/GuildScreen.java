/*
 * Client screen for the guild board, built once from a server payload and then kept in sync only
 * by what the player clicks. The constructor splits pipe-delimited payload strings into joinable
 * hunt rows, order cooldown locks and hall plot rows. init() sizes the frame, list and buttons,
 * and render() draws, for the current tab, a scrolled list on the left and a detail pane on the
 * right. Each tab has its own scroll offset and selection; a row click updates the selection and
 * refreshButton() relabels the one shared action button, whose handler onAction() sends a hunt,
 * delivery or hall payload to the server. init() must run before setTab(), because setTab() writes
 * to the tab buttons that init() creates.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.hall.HallPlot;
import com.zenvoza.wildhunt.hunt.HuntDefinition;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryDefinition;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryService;
import com.zenvoza.wildhunt.network.DeliveryActionPayload;
import com.zenvoza.wildhunt.network.HallActionPayload;
import com.zenvoza.wildhunt.network.HuntActionPayload;
import com.zenvoza.wildhunt.network.LobbyActionPayload;
import com.zenvoza.wildhunt.network.OpenGuildScreenPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Guild Board screen, with three tabs:
 *
 * <ul>
 *   <li><b>Hunts</b> - joinable hunts and the hunts that can be accepted.</li>
 *   <li><b>Orders</b> - item deliveries to accept, turn in or drop.</li>
 *   <li><b>Hall</b> - building and upgrading the plots of the hall.</li>
 * </ul>
 */
public class GuildScreen extends Screen {

    /**
     * Height of one list row in pixels; row positions, click hit-testing and visibleRows() all
     * divide or multiply by it, so they stay consistent only while they share this value.
     */
    private static final int ROW_H = 16;
    private static final int COLOR_BG = 0xE0141010;
    private static final int COLOR_PANEL = 0xF01E1616;
    private static final int COLOR_BORDER = 0xFF6B3A22;
    /** Persists for the session, so reopening the board brings back where you were. */
    private static int lastTab = 0;
    /**
     * Static like lastTab; they are written on row clicks and actions, and the constructor resets
     * the restored index to 0 when the new payload has fewer entries.
     */
    private static int lastOrder = 0;
    private static int lastPlot = 0;
    private static final int COLOR_ROW_SEL = 0x80A0442A;
    private static final int COLOR_TEXT = 0xFFE8DCC8;
    private static final int COLOR_DIM = 0xFF9C8E7A;
    private static final int COLOR_GOLD = 0xFFE6B84A;
    private static final int COLOR_RED = 0xFFD9503C;
    private static final int COLOR_AQUA = 0xFF6ACBE0;
    private static final int COLOR_GREEN = 0xFF7ADB7A;

    /**
     * Tab indices; rowCount, scroll, setScroll, scrollToSelected, refreshButton, onAction and
     * render treat any value other than orders or hall as the hunts tab.
     */
    private static final int TAB_HUNTS = 0;
    private static final int TAB_ORDERS = 1;
    private static final int TAB_HALL = 2;
    
    /** GUI scale factor of the board: 2 when the screen has room for it, else 1. */
    private int scale = 1;

    /**
     * Top-left corner of the drawn BoardFrame in screen pixels, centred from the frame's unscaled
     * size multiplied by scale.
     */
    private int frameX;
    private int frameY;

    /** Left page width in unscaled px; {@code panelW} = 5 + leftA*scale + 8*scale + rightA*scale + 4 */
    private int leftA;
    /**
     * Right page width in unscaled px: what remains of the frame width after the left page and 30
     * units of margin.
     */
    private int rightA;
    private int bodyA; // page height in unscaled px: panelH = bodyA*scale + 28

    /** Width of a detail-pane line. */
    private int detailW() {
        // Example: rightA 128 at scale 2 gives 244 px, the width used for wrapping descriptions
        // and right-aligning counts.
        return rightA * scale - 12;
    }
    /** x of the detail pane: list on the left (5), strip in the middle (8), pane on the right. */
    private int detailX() {
        // Example: leftA 92 at scale 2 gives left + 5 + 184 + 16 + 6 = left + 211.
        return left + 5 + leftA * scale + 8 * scale + 6;
    }

    private final List<HuntDefinition> hunts;
    private final int rankPoints;
    private final int huntsCompleted;
    /**
     * Id of the player's current hunt; an empty string means none, which hasActive() tests. The
     * matching hunt row is preselected and drawn in red.
     */
    private final String activeHunt;
    /**
     * Free text shown under the description only for siege hunts, and skipped when empty.
     */
    private final String siegeStatus;
    /** Parsed joinable rows: join id, display name, hunt definition id. */
    private final List<String[]> joinable = new ArrayList<>();

    private final List<DeliveryDefinition> orders;
    /**
     * Its size is compared with a cap of 3 before an order can be accepted, and it is shown in the
     * orders hint.
     */
    private final Set<String> activeOrders = new HashSet<>();
    /** id to remaining cooldown ticks; negative = done for good. */
    private final Map<String, Long> orderLocks = new HashMap<>();

    /** Parsed hall rows: id, level, max level, state, target level while building. */
    private final List<String[]> plots = new ArrayList<>();

    /**
     * Only the value "ok" lets the hall button work; any other value becomes the suffix of a
     * translation key for a red notice in the hall pane.
     */
    private final String hallState;

    private int tab = lastTab;
    /**
     * Index into the combined hunts-tab list: values below joinable.size() pick a joinable row,
     * and larger values pick hunts.get(selected - joinable.size()). Example: with 2 joinable rows,
     * 3 means hunts.get(1). Unlike the other selections it is not kept in a static field.
     */
    private int selected;
    private int selectedOrder = lastOrder;
    private int scrollHall;
    private int selectedPlot = lastPlot;
    private int scrollHunts;
    private int scrollOrders;

    private int left;
    private int top;
    /**
     * Defaults until init() overwrites them from the screen size.
     */
    private int panelW = 350;
    private int panelH = 190;
    private int listW = 110;
    /**
     * Top of the first list row, 46 px below top, under the tab buttons placed at top + 26 with a
     * height of 16.
     */
    private int listY;

    /**
     * One button serves every tab; refreshButton() resets its label and active flag whenever the
     * tab or the selection changes.
     */
    private Button actionButton;
    private Button tabHallButton;
    private Button tabHunts;
    private Button tabOrders;

    /**
     * Parses the payload and restores the selections; no widgets exist yet, so button state is set
     * later by setTab() inside init().
     */
    public GuildScreen(OpenGuildScreenPayload payload) {
        super(Component.translatable("screen.wildhunt.guild"));
        this.hunts = payload.hunts();
        this.rankPoints = payload.rankPoints();
        this.huntsCompleted = payload.huntsCompleted();
        this.activeHunt = payload.activeHunt();
        this.siegeStatus = payload.siegeStatus();

        for (String j : payload.joinable()) {
            String[] parts = j.split("\\|", 3);
            if (parts.length == 3) {
                joinable.add(parts);
            }
        }

        this.orders = payload.deliveries();
        activeOrders.addAll(payload.activeDeliveries());
        for (String lock : payload.deliveryLocks()) {
            // Lock entries are "id|ticks"; an entry without a pipe or with a non-numeric tick
            // count is dropped, so that order shows as unlocked here.
            String[] parts = lock.split("\\|", 2);
            if (parts.length == 2) {
                try {
                    orderLocks.put(parts[0], Long.parseLong(parts[1]));
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // Preselects the active hunt, offset by joinable.size() because hunt rows follow the
        // joinable rows in the combined list.
        for (int i = 0; i < hunts.size(); i++) {
            if (hunts.get(i).id().toString().equals(activeHunt)) {
                selected = joinable.size() + i;
            }
        }

        // The restored order index may come from an earlier, longer list, so it is reset to 0 when
        // out of range.
        if (selectedOrder >= orders.size()) {
            selectedOrder = 0;
        }

        this.hallState = payload.hallState();
        for (String p : payload.hallPlots()) {
            // Split without a limit; a row needs at least id, level and max level, while the state
            // and build target fields are optional and are read through building() and num(row, 4,
            // ...).
            String[] parts = p.split("\\|");
            if (parts.length >= 3) {
                plots.add(parts);
            }
        }
        if (selectedPlot >= plots.size()) {
            selectedPlot = 0;
        }
    }

    private boolean joinSelected() {
        return selected < joinable.size();
    }

    /**
     * Linear search by id string; returns null when the id is not among the offered hunts, so a
     * joinable row can resolve to no definition.
     */
    private HuntDefinition defById(String id) {
        for (HuntDefinition h : hunts) {
            if (h.id().toString().equals(id)) {
                return h;
            }
        }
        return null;
    }

    /**
     * Worked layout for a 640x360 screen: scale 2, frameW min(628, 500) = 500, frameH min(348,
     * 372) = 348, listW 170, leftA (170+13+1)/2 = 92, rightA (500-60-184)/2 = 128, bodyA
     * (348-88)/2 = 130, so panelW = 5+184+16+256+4 = 465 and panelH = 260+28 = 288.
     */
    @Override
    protected void init() {
        // Double size when the screen has room for it.
        this.scale = (width >= 560 && height >= 340) ? 2 : 1;
        // Keep the board inside the screen in both dimensions.
        int frameW = Math.min(width - 12, 500);
        int frameH = Math.min(height - 12, scale == 2 ? 372 : 300);
        this.listW = frameW >= 460 ? 170 : 120;
        // Adding scale - 1 before dividing rounds up, so leftA * scale is never narrower than
        // listW + 13.
        this.leftA = (listW + 13 + scale - 1) / scale;
        this.rightA = (frameW - 30 * scale - leftA * scale) / scale;
        this.bodyA = (frameH - 44 * scale) / scale;
        this.frameX = (width - BoardFrame.width(leftA, rightA) * scale) / 2;
        this.frameY = (height - BoardFrame.height(bodyA) * scale) / 2;
        // Panel origin derived from the frame position; panelW and panelH are measured from this
        // point, and every list, detail and button coordinate is relative to left and top.
        this.left = frameX + 11 * scale - 5;
        this.top = frameY + 30 * scale - 22;
        this.panelW = 5 + leftA * scale + 8 * scale + rightA * scale + 4;
        this.panelH = bodyA * scale + 28;
        this.listY = top + 46;

        // Three tabs plus two 4 px gaps fit within listW - 8; for example, listW 170 gives tabs 54
        // px wide.
        int tabW = (listW - 8) / 3;
        this.tabHunts = addRenderableWidget(Button.builder(
                        Component.translatable("screen.wildhunt.guild.tab_hunts"), b -> setTab(TAB_HUNTS))
                .bounds(left + 10, top + 26, tabW, 16).build());
        this.tabOrders = addRenderableWidget(Button.builder(
                        Component.translatable("screen.wildhunt.guild.tab_orders"), b -> setTab(TAB_ORDERS))
                .bounds(left + 10 + tabW + 4, top + 26, tabW, 16).build());
        this.tabHallButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.wildhunt.guild.tab_hall"), b -> setTab(TAB_HALL))
                .bounds(left + 10 + 2 * (tabW + 4), top + 26, tabW, 16).build());
        // Placed bottom-right with an empty label; setTab() at the end of init() gives it its
        // first label.
        this.actionButton = addRenderableWidget(Button.builder(Component.empty(), b -> onAction())
                .bounds(left + panelW - 110, top + panelH - 30, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + 10, top + panelH - 30, 60, 20).build());
        // Asks the server for the lobby list.
        addRenderableWidget(Button.builder(Component.translatable("screen.wildhunt.guild.lobbies"),
                        b -> PacketDistributor.sendToServer(
                                new LobbyActionPayload(LobbyActionPayload.Action.LIST, 0)))
                .bounds(left + 76, top + panelH - 30, 64, 20).build());

        // Called last because it writes to the tab and action buttons created above; on a resize
        // init() runs again, builds new widgets and reapplies the current tab.
        setTab(tab);
    }

    /**
     * Rows that fit between listY and 38 px above the panel bottom, at least 1. Example: panelH
     * 288 gives (288 - 38 - 46) / 16 = 12 rows.
     */
    private int visibleRows() {
        return Math.max(1, (top + panelH - 38 - listY) / ROW_H);
    }

    /**
     * The hunts tab counts joinable rows plus hunts, matching the combined index in selected.
     */
    private int rowCount() {
        return tab == TAB_ORDERS ? orders.size()
                : tab == TAB_HALL ? plots.size() : joinable.size() + hunts.size();
    }

    private int scroll() {
        return tab == TAB_ORDERS ? scrollOrders
                : tab == TAB_HALL ? scrollHall : scrollHunts;
    }

    /**
     * Clamps to the range 0 to rowCount - visibleRows and stores the result in the current tab's
     * field. Example: 20 rows with 12 visible allow offsets 0 to 8.
     */
    private void setScroll(int value) {
        int max = Math.max(0, rowCount() - visibleRows());
        value = Math.max(0, Math.min(max, value));
        if (tab == TAB_ORDERS) {
            scrollOrders = value;
        } else if (tab == TAB_HALL) {
            scrollHall = value;
        } else {
            scrollHunts = value;
        }
    }

    /** Scrolls so the selection is visible. */
    private void scrollToSelected() {
        int sel = tab == TAB_ORDERS ? selectedOrder
                : tab == TAB_HALL ? selectedPlot : selected;
        if (sel < scroll()) {
            setScroll(sel);
        } else if (sel >= scroll() + visibleRows()) {
            setScroll(sel - visibleRows() + 1);
        }
    }

    /**
     * The wheel is honoured over the list and its scrollbar margin. signum makes each event move
     * exactly one row whatever its magnitude, with positive values scrolling toward the top.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int listX = left + 10;
        if (mouseX >= listX - 2 && mouseX < listX + listW + 8
                && mouseY >= listY - 2 && mouseY < top + panelH - 38) {
            setScroll(scroll() - (int) Math.signum(scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** Thin bar on the right of the list when it does not all fit. */
    private void renderScrollbar(GuiGraphics g, int listX) {
        int rows = rowCount();
        int vis = visibleRows();
        if (rows <= vis) {
            return;
        }
        int x0 = listX + listW + 3;
        int y0 = listY - 2;
        int y1 = top + panelH - 38;
        g.fill(x0, y0, x0 + 3, y1, 0x60000000);
        int trackH = y1 - y0;
        int thumbH = Math.max(8, trackH * vis / rows);
        int thumbY = y0 + (trackH - thumbH) * scroll() / Math.max(1, rows - vis);
        g.fill(x0, thumbY, x0 + 3, thumbY + thumbH, COLOR_GOLD);
    }

    /**
     * Disables the current tab's button so it reads as selected, then re-clamps the scroll because
     * each tab has a different row count, and finally relabels the action button.
     */
    private void setTab(int tab) {
        this.tab = tab;
        lastTab = tab;
        tabHunts.active = tab != TAB_HUNTS;
        tabOrders.active = tab != TAB_ORDERS;
        tabHallButton.active = tab != TAB_HALL;
        setScroll(scroll());
        scrollToSelected();
        refreshButton();
    }

    /**
     * A joinable row resolves through its hunt id and may give null; otherwise the index is
     * clamped into the hunts list, giving null only when there are no hunts.
     */
    private HuntDefinition selectedHunt() {
        if (joinSelected()) {
            return defById(joinable.get(selected)[2]);
        }
        int idx = selected - joinable.size();
        return hunts.isEmpty() ? null : hunts.get(Math.max(0, Math.min(idx, hunts.size() - 1)));
    }

    private boolean hasActive() {
        return !activeHunt.isEmpty();
    }

    /**
     * Clamped so that a stale index still yields an order whenever the list is not empty.
     */
    private DeliveryDefinition selectedOrder() {
        return orders.isEmpty() ? null : orders.get(Math.max(0, Math.min(selectedOrder, orders.size() - 1)));
    }

    private boolean isActiveOrder(DeliveryDefinition d) {
        return activeOrders.contains(d.id().toString());
    }

    /** How many of this item the player carries. */
    private int have(ResourceLocation itemId) {
        if (minecraft == null || minecraft.player == null) {
            return 0;
        }
        Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
        return item == null ? 0 : DeliveryService.count(minecraft.player.getInventory(), item);
    }

    /**
     * True only when every wanted item is carried in full; an order with no items counts as ready.
     */
    private boolean orderReady(DeliveryDefinition d) {
        for (DeliveryDefinition.Want w : d.items()) {
            if (have(w.item()) < w.count()) {
                return false;
            }
        }
        return true;
    }

    /** Formats ticks as M:SS. */
    private static String clock(long ticks) {
        long secs = Math.max(0, ticks) / 20L;
        return String.format("%d:%02d", secs / 60, secs % 60);
    }

    /**
     * On the hunts tab an active hunt outranks the selection: the button always offers to abandon
     * it.
     */
    private void refreshButton() {
        if (tab == TAB_ORDERS) {
            refreshOrderButton();
            return;
        }
        if (tab == TAB_HALL) {
            refreshHallButton();
            return;
        }
        HuntDefinition def = selectedHunt();
        if (hasActive()) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.abandon"));
            actionButton.active = true;
        } else if (joinSelected()) {
            // A joinable row whose hunt cannot be found is allowed to join; def.rankRequired() is
            // only evaluated when def is not null.
            boolean ok = def == null || HuntState.rankFor(rankPoints) >= def.rankRequired();
            actionButton.setMessage(ok
                    ? Component.translatable("screen.wildhunt.guild.join")
                    : Component.translatable("screen.wildhunt.guild.locked", def.rankRequired()));
            actionButton.active = ok;
        } else if (def == null) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.accept"));
            actionButton.active = false;
        } else {
            boolean ok = HuntState.rankFor(rankPoints) >= def.rankRequired();
            actionButton.setMessage(ok
                    ? Component.translatable("screen.wildhunt.guild.accept")
                    : Component.translatable("screen.wildhunt.guild.locked", def.rankRequired()));
            actionButton.active = ok;
        }
    }

    /**
     * The same button turns an active order in when every item is carried and drops it otherwise.
     * For an inactive order the checks go in order: rank, done for good (negative lock), cooldown,
     * then the cap of 3 active orders.
     */
    private void refreshOrderButton() {
        DeliveryDefinition d = selectedOrder();
        if (d == null) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.order_accept"));
            actionButton.active = false;
            return;
        }
        if (isActiveOrder(d)) {
            boolean ready = orderReady(d);
            actionButton.setMessage(Component.translatable(ready
                    ? "screen.wildhunt.guild.order_turn_in" : "screen.wildhunt.guild.order_drop"));
            actionButton.active = true;
            return;
        }
        Long lock = orderLocks.get(d.id().toString());
        if (HuntState.rankFor(rankPoints) < d.rankRequired()) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.locked", d.rankRequired()));
            actionButton.active = false;
        } else if (lock != null && lock < 0L) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.order_done"));
            actionButton.active = false;
        } else if (lock != null) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.order_cooldown", clock(lock)));
            actionButton.active = false;
        } else if (activeOrders.size() >= 3) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.order_full"));
            actionButton.active = false;
        } else {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.order_accept"));
            actionButton.active = true;
        }
    }

    /**
     * Dispatches on the tab. The hall tab sends the plot id with its current level; orders send
     * accept, turn in or abandon; the hunts tab sends abandon, join or accept and then closes the
     * screen.
     */
    private void onAction() {
        if (tab == TAB_HALL) {
            HallPlot plot = selectedPlotDef();
            if (plot != null) {
                lastPlot = selectedPlot;
                PacketDistributor.sendToServer(
                        new HallActionPayload(plot.id(), level(selectedPlotRow())));
                // Disabled right after sending so a second click cannot repeat the request; it
                // stays off until refreshButton() runs again.
                actionButton.active = false;
            }
            return;
        }
        if (tab == TAB_ORDERS) {
            DeliveryDefinition d = selectedOrder();
            if (d == null) {
                return;
            }
            // Mirrors the labels from refreshOrderButton(), so the action that is sent matches
            // what the button showed.
            DeliveryActionPayload.Action action = !isActiveOrder(d)
                    ? DeliveryActionPayload.Action.ACCEPT
                    : orderReady(d) ? DeliveryActionPayload.Action.TURN_IN
                    : DeliveryActionPayload.Action.ABANDON;
            lastOrder = selectedOrder;
            // The screen stays open after an order action.
            PacketDistributor.sendToServer(
                    new DeliveryActionPayload(action, d.id().toString()));
            return;
        }
        if (hasActive()) {
            PacketDistributor.sendToServer(new HuntActionPayload(HuntActionPayload.Action.ABANDON, ""));
        } else if (joinSelected()) {
            PacketDistributor.sendToServer(new HuntActionPayload(
                    HuntActionPayload.Action.JOIN, joinable.get(selected)[0]));
        } else {
            HuntDefinition def = selectedHunt();
            if (def != null) {
                PacketDistributor.sendToServer(new HuntActionPayload(
                        HuntActionPayload.Action.ACCEPT, def.id().toString()));
            }
        }
        // Closes after every hunts-tab click, including when no hunt could be resolved and nothing
        // was sent.
        onClose();
    }

    /**
     * The hit area covers only the rows actually drawn. Example: a click 35 px below listY with
     * scroll 2 selects row 35/16 + 2 = 4.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int listX = left + 10;
        int rows = rowCount();
        int shown = Math.min(rows - scroll(), visibleRows());
        if (mouseX >= listX && mouseX < listX + listW
                && mouseY >= listY && mouseY < listY + shown * ROW_H) {
            int idx = (int) ((mouseY - listY) / ROW_H) + scroll();
            if (idx >= 0 && idx < rows) {
                if (tab == TAB_ORDERS) {
                    selectedOrder = idx;
                    lastOrder = idx;
                } else if (tab == TAB_HALL) {
                    selectedPlot = idx;
                    lastPlot = idx;
                } else {
                    selected = idx;
                }
                refreshButton();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * The frame is drawn after the vanilla background and before the widgets, so the buttons
     * appear on top of the board.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        BoardFrame.draw(g, frameX, frameY, leftA, rightA, bodyA, scale);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render() draws the background and widgets first; all text below is drawn over
        // them.
        super.render(g, mouseX, mouseY, partialTick);
        int rank = HuntState.rankFor(rankPoints);

        // Title and rank go on the plates: the title on the side plate if it fits,
        // else in the middle, with the rank on the other one.
        int totalA = BoardFrame.width(leftA, rightA);
        int sideRoom = BoardFrame.sidePlateRoom(totalA) * scale;
        int middleRoom = 62 * scale;
        Component title = Component.translatable("screen.wildhunt.guild.title")
                .withStyle(ChatFormatting.BOLD);
        String rankFull = Component.translatable("screen.wildhunt.guild.rank", rank).getString();
        String rankShort = Component.translatable("screen.wildhunt.guild.rank_short", rank).getString();
        // The title goes on a side plate only if its width fits; the rank text then uses the short
        // form when the full form does not fit the plate it gets, which is 62 * scale px in the
        // middle.
        boolean titleOnSide = font.width(title) <= sideRoom;
        int sideMid = frameX + BoardFrame.leftPlateMid(totalA) * scale;
        int sideY = frameY + BoardFrame.sideTextY(scale);
        int middleMid = frameX + BoardFrame.centrePlateMid(totalA) * scale;
        int middleY = frameY + BoardFrame.centreTextY(scale);
        String rankText = font.width(rankFull) <= (titleOnSide ? middleRoom : sideRoom)
                ? rankFull : rankShort;
        if (titleOnSide) {
            g.drawString(font, title, sideMid - font.width(title) / 2, sideY, COLOR_GOLD);
            g.drawString(font, rankText, middleMid - font.width(rankText) / 2, middleY, COLOR_TEXT);
        } else {
            g.drawString(font, title, middleMid - font.width(title) / 2, middleY, COLOR_GOLD);
            g.drawString(font, rankText, sideMid - font.width(rankText) / 2, sideY, COLOR_TEXT);
        }
        // Points toward the next rank, on the right plate.
        int next = rank < HuntState.RANK_POINTS.length
                ? HuntState.RANK_POINTS[rank] : rankPoints;
        String ptsText = font.plainSubstrByWidth(rankPoints + " / " + next, sideRoom);
        g.drawString(font, ptsText, frameX + BoardFrame.rightPlateMid(totalA) * scale
                - font.width(ptsText) / 2, sideY, COLOR_TEXT);

        // Left page: joinable hunts first, then the hunts that can be accepted.
        int listX = left + 10;
        // Darkened list background, matching the scrollbar track and the mouseScrolled bounds at
        // top + panelH - 38.
        g.fill(listX - 2, listY - 2, listX + listW + 2, top + panelH - 38, 0x40000000);

        if (tab == TAB_ORDERS) {
            renderOrders(g, rank, listX);
            return;
        }
        if (tab == TAB_HALL) {
            renderHall(g, listX);
            return;
        }

        if (hunts.isEmpty()) {
            g.drawString(font, Component.translatable("screen.wildhunt.guild.none"),
                    listX, listY, COLOR_DIM);
        }
        renderScrollbar(g, listX);
        int first = scroll();
        // Both loops below go over every row and skip those outside the first..last window,
        // keeping one combined index for joinable rows and hunts.
        int last = Math.min(joinable.size() + hunts.size(), first + visibleRows());

        for (int i = 0; i < joinable.size(); i++) {
            if (i < first || i >= last) {
                continue;
            }
            int y = listY + (i - first) * ROW_H;
            if (i == selected) {
                g.fill(listX - 2, y - 1, listX + listW + 2, y + ROW_H - 1, COLOR_ROW_SEL);
            }
            g.drawString(font, "\u25B6", listX, y + 3, COLOR_AQUA);
            String label = font.plainSubstrByWidth(
                    Component.translatable("screen.wildhunt.guild.join_row", joinable.get(i)[1]).getString(),
                    listW - 14);
            g.drawString(font, label, listX + 12, y + 3, COLOR_AQUA);
        }
        for (int i = 0; i < hunts.size(); i++) {
            HuntDefinition h = hunts.get(i);
            int row = joinable.size() + i;
            if (row < first || row >= last) {
                continue;
            }
            int y = listY + (row - first) * ROW_H;
            if (joinable.size() + i == selected) {
                g.fill(listX - 2, y - 1, listX + listW + 2, y + ROW_H - 1, COLOR_ROW_SEL);
            }
            boolean locked = rank < h.rankRequired();
            boolean isActive = h.id().toString().equals(activeHunt);
            // The star count is clamped to 1 through 7, so a zero or very large value still draws
            // a sensible row.
            String stars = "\u2605".repeat(Math.max(1, Math.min(h.stars(), 7)));
            g.drawString(font, stars, listX, y + 3, locked ? COLOR_DIM : COLOR_GOLD);
            Component name = Component.translatable(h.nameKey());
            // The name is truncated to the width left after the stars and a 4 px gap, plus 2 px of
            // margin.
            String label = font.plainSubstrByWidth(name.getString(), listW - font.width(stars) - 6);
            g.drawString(font, label, listX + font.width(stars) + 4, y + 3,
                    isActive ? COLOR_RED : locked ? COLOR_DIM : COLOR_TEXT);
        }

        // Right page: details of the selected hunt.
        HuntDefinition def = selectedHunt();
        int dx = detailX();
        int dy = top + 30;
        int dw = detailW();
        if (def == null) {
            return;
        }
        g.drawString(font, Component.translatable(def.nameKey()).withStyle(ChatFormatting.BOLD),
                dx, dy, COLOR_GOLD);
        // The target's display name is looked up with an entity key built from its namespace and
        // path.
        String target = Component.translatable("entity." + def.target().getNamespace() + "."
                + def.target().getPath()).getString();
        g.drawString(font, Component.translatable("screen.wildhunt.guild.target", target),
                dx, dy + 14, COLOR_TEXT);
        g.drawString(font, Component.translatable("screen.wildhunt.guild.limit",
                def.timeLimitMinutes()), dx, dy + 25, COLOR_TEXT);
        g.drawString(font, Component.translatable("screen.wildhunt.guild.required", def.rankRequired()),
                dx, dy + 36, COLOR_DIM);

        List<FormattedCharSequence> lines = font.split(Component.translatable(def.descriptionKey()), dw);
        int ly = dy + 52;
        // The description fills the room above the rewards, keeping two lines for the siege status.
        int room = (top + panelH - 66 - ly) / 10;
        int maxLines = Math.max(2, room - (def.siege() && !siegeStatus.isEmpty() ? 2 : 0));
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
            g.drawString(font, lines.get(i), dx, ly, COLOR_DIM);
            ly += 10;
        }

        // Siege status lines are not capped and continue below the description.
        if (def.siege() && !siegeStatus.isEmpty()) {
            for (FormattedCharSequence line : font.split(Component.literal(siegeStatus), dw)) {
                g.drawString(font, line, dx, ly, COLOR_AQUA);
                ly += 10;
            }
        }

        // Rewards and hints sit at fixed offsets from the panel bottom, independent of how much
        // text is above them.
        g.drawString(font, Component.translatable("screen.wildhunt.guild.rewards")
                .withStyle(ChatFormatting.UNDERLINE), dx, top + panelH - 62, COLOR_GOLD);
        // The loot-box argument is an empty component when the definition has no loot table.
        g.drawString(font, Component.translatable("screen.wildhunt.guild.reward_line",
                        def.rewardRankPoints(), def.rewardCoins(),
                        def.rewardLootTable() != null
                        ? Component.translatable("screen.wildhunt.guild.reward_box") : Component.empty()),
                dx, top + panelH - 50, COLOR_TEXT);

        if (hasActive()) {
            g.drawString(font, Component.translatable("screen.wildhunt.guild.active_hint"),
                    dx, top + panelH - 40, COLOR_RED);
        } else if (joinSelected()) {
            g.drawString(font, Component.translatable("screen.wildhunt.guild.join_hint", joinable.get(selected)[1]),
                    dx, top + panelH - 40, COLOR_AQUA);
        }
    }

    /**
     * Same list layout as the hunts tab. Glyph and colour show the state of each order: active and
     * ready, active, done, on cooldown, or open.
     */
    private void renderOrders(GuiGraphics g, int rank, int listX) {
        if (orders.isEmpty()) {
            g.drawString(font, Component.translatable("screen.wildhunt.guild.orders_none"),
                    listX, listY, COLOR_DIM);
        }
        renderScrollbar(g, listX);
        int first = scroll();
        int last = Math.min(orders.size(), first + visibleRows());
        for (int i = first; i < last; i++) {
            DeliveryDefinition d = orders.get(i);
            int y = listY + (i - first) * ROW_H;
            if (i == selectedOrder) {
                g.fill(listX - 2, y - 1, listX + listW + 2, y + ROW_H - 1, COLOR_ROW_SEL);
            }
            boolean active = isActiveOrder(d);
            Long lock = orderLocks.get(d.id().toString());
            // Any lock entry, whether cooldown or done, dims the row, just as missing rank does.
            boolean locked = rank < d.rankRequired() || lock != null;
            // A done order shares the ready glyph but keeps the dim colour, because locked is true
            // for it.
            String glyph = active ? (orderReady(d) ? "\u2714" : "\u25CF")
                    : lock != null ? (lock < 0 ? "\u2714" : "\u231B") : "\u25C7";
            int glyphColor = active ? (orderReady(d) ? COLOR_GREEN : COLOR_AQUA)
                    : locked ? COLOR_DIM : COLOR_GOLD;
            g.drawString(font, glyph, listX, y + 3, glyphColor);
            String label = font.plainSubstrByWidth(
                    Component.translatable(d.nameKey()).getString(), listW - 14);
            g.drawString(font, label, listX + 12, y + 3, active ? COLOR_AQUA : locked ? COLOR_DIM : COLOR_TEXT);
        }

        DeliveryDefinition d = selectedOrder();
        int dx = detailX();
        int dy = top + 30;
        int dw = detailW();
        if (d == null) {
            return;
        }
        g.drawString(font, Component.translatable(d.nameKey()).withStyle(ChatFormatting.BOLD),
                dx, dy, COLOR_GOLD);
        g.drawString(font, Component.translatable("screen.wildhunt.guild.required", d.rankRequired()),
                dx, dy + 14, COLOR_DIM);
        g.drawString(font, d.repeatable()
                        ? Component.translatable("screen.wildhunt.guild.order_repeat", d.cooldownMinutes())
                        : Component.translatable("screen.wildhunt.guild.order_once"),
                dx, dy + 25, COLOR_DIM);

        List<FormattedCharSequence> lines = font.split(Component.translatable(d.descriptionKey()), dw);
        int ly = dy + 40;
        // The "bring" header plus one line for each wanted item.
        int wantLines = 1 + d.items().size();
        // Leaves room for the wanted items and one spare line, then limits the description to
        // between 1 and 3 lines. Example: panelH 288, ly = top + 70, 2 items gives (288-66-70)/10
        // - 3 - 1 = 11, limited to 3.
        int room = (top + panelH - 66 - ly) / 10 - wantLines - 1;
        int maxLines = Math.max(1, Math.min(3, room));
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
            g.drawString(font, lines.get(i), dx, ly, COLOR_DIM);
            ly += 10;
        }
        ly += 4;

        // The wanted items, each with how many are carried; green once enough is carried.
        g.drawString(font, Component.translatable("screen.wildhunt.guild.order_bring"),
                dx, ly, COLOR_TEXT);
        ly += 11;
        for (DeliveryDefinition.Want w : d.items()) {
            Item item = BuiltInRegistries.ITEM.getOptional(w.item()).orElse(null);
            String name = item == null ? w.item().toString() : item.getDescription().getString();
            int have = have(w.item());
            String count = have + " / " + w.count();
            int color = have >= w.count() ? COLOR_GREEN : COLOR_TEXT;
            // The name is truncated so it does not run into the right-aligned "have / need" count.
            g.drawString(font, "\u00B7 " + font.plainSubstrByWidth(name, dw - font.width(count) - 12),
                    dx, ly, color);
            g.drawString(font, count, dx + dw - font.width(count), ly, color);
            ly += 10;
        }

        g.drawString(font, Component.translatable("screen.wildhunt.guild.rewards")
                .withStyle(ChatFormatting.UNDERLINE), dx, top + panelH - 62, COLOR_GOLD);
        String rewards = Component.translatable("screen.wildhunt.guild.reward_line",
                d.rewardRankPoints(), d.rewardCoins(),
                d.rewardLootTable() != null ? Component.translatable("screen.wildhunt.guild.reward_box")
                : Component.empty()).getString();
        g.drawString(font, font.plainSubstrByWidth(rewards, dw), dx, top + panelH - 50, COLOR_TEXT);
        // Shows the number of active orders against the cap of 3 that refreshOrderButton()
        // enforces.
        String hint = Component.translatable("screen.wildhunt.guild.order_hint",
                activeOrders.size(), 3).getString();
        g.drawString(font, font.plainSubstrByWidth(hint, dw), dx, top + panelH - 40, COLOR_DIM);
    }

    /**
     * Clamped like selectedOrder(); null only when there are no plot rows.
     */
    private String[] selectedPlotRow() {
        return plots.isEmpty() ? null : plots.get(Math.max(0, Math.min(selectedPlot, plots.size() - 1)));
    }

    private HallPlot selectedPlotDef() {
        String[] row = selectedPlotRow();
        // A null from byId is handled by callers as if no plot were selected.
        return row == null ? null : HallPlot.byId(row[0]);
    }

    /**
     * Gives the fallback when the field is missing or not an integer, so malformed rows never
     * throw.
     */
    private static int num(String[] row, int i, int fallback) {
        try {
            return i < row.length ? Integer.parseInt(row[i]) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * A missing level reads as 0, which the hall code treats as not yet built.
     */
    private static int level(String[] row) {
        return num(row, 1, 0);
    }

    /**
     * A missing max level reads as 1.
     */
    private static int maxLevel(String[] row) {
        return num(row, 2, 1);
    }

    /**
     * Only the exact state string "BUILDING" marks a plot under construction.
     */
    private static boolean building(String[] row) {
        return row.length > 3 && "BUILDING".equals(row[3]);
    }

    /**
     * Every item cost must be carried in full; coins are counted as the wildhunt:guild_coin item,
     * and a coin price of zero or less skips that check.
     */
    private boolean canAfford(HallPlot.Level def) {
        for (HallPlot.Cost cost : def.costs()) {
            if (have(cost.item()) < cost.count()) {
                return false;
            }
        }
        return def.coins() <= 0
                || have(ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_coin")) >= def.coins();
    }

    /**
     * Checks in order: valid selection and an "ok" hall state, not already building, a next level
     * exists, then affordability and rank for that next level.
     */
    private void refreshHallButton() {
        String[] row = selectedPlotRow();
        HallPlot plot = selectedPlotDef();
        // The button stays off unless a plot is selected and the hall state is ok.
        if (row == null || plot == null || !"ok".equals(hallState)) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.hall_build"));
            actionButton.active = false;
            return;
        }
        if (building(row)) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.hall_building"));
            actionButton.active = false;
            return;
        }
        int lv = level(row);
        // A null next level means the plot is at its top level.
        HallPlot.Level next = plot.level(lv + 1);
        if (next == null) {
            actionButton.setMessage(Component.translatable("screen.wildhunt.guild.hall_built"));
            actionButton.active = false;
            return;
        }
        actionButton.setMessage(Component.translatable(lv == 0
                ? "screen.wildhunt.guild.hall_build" : "screen.wildhunt.guild.hall_upgrade"));
        actionButton.active = canAfford(next) && HuntState.rankFor(rankPoints) >= next.rankRequired();
    }

    /** Translated unlock lines (up to three) of the given plot level, as far as the keys exist. */
    private List<String> unlocks(HallPlot plot, int lv) {
        List<String> out = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String key = plot.translationKey() + ".l" + lv + ".unlock" + i;
            if (!Language.getInstance().has(key)) {
                break;
            }
            out.add(Component.translatable(key).getString());
        }
        return out;
    }

    /** Hall tab: the plots on the left, the selected plot and its next level on the right. */
    private void renderHall(GuiGraphics g, int listX) {
        if (plots.isEmpty()) {
            g.drawString(font, Component.translatable("screen.wildhunt.guild.hall_none"),
                    listX, listY, COLOR_DIM);
        }
        renderScrollbar(g, listX);
        int first = scroll();
        int last = Math.min(plots.size(), first + visibleRows());
        for (int i = first; i < last; i++) {
            String[] row = plots.get(i);
            HallPlot plot = HallPlot.byId(row[0]);
            int y = listY + (i - first) * ROW_H;
            if (i == selectedPlot) {
                g.fill(listX - 2, y - 1, listX + listW + 2, y + ROW_H - 1, COLOR_ROW_SEL);
            }
            int lv = level(row);
            // This local top shadows the layout field within the loop; row positions here are
            // based on listY, so nothing in the loop needs the field.
            boolean top = lv >= maxLevel(row);
            // Building takes priority over the level glyphs; rows at or above their max level get
            // the finished glyph.
            String glyph = building(row) ? "\u231B" : lv == 0 ? "\u25C7" : top ? "\u2714" : "\u25C6";
            g.drawString(font, glyph, listX, y + 3, lv == 0 ? COLOR_GOLD : top ? COLOR_GREEN : COLOR_AQUA);
            String name = plot == null ? row[0]
                    : Component.translatable(plot.translationKey()).getString();
            // The level tag is appended after truncation, and the name is cut short enough to
            // leave room for it.
            String tag = lv > 0 ? "  " + Component.translatable("screen.wildhunt.guild.hall_lv", lv).getString() : "";
            g.drawString(font, font.plainSubstrByWidth(name, listW - 14 - font.width(tag)) + tag,
                    listX + 12, y + 3, lv == 0 ? COLOR_TEXT : top ? COLOR_GREEN : COLOR_AQUA);
        }

        String[] row = selectedPlotRow();
        HallPlot plot = selectedPlotDef();
        int dx = detailX();
        int dy = top + 30;
        int dw = detailW();
        if (row == null || plot == null) {
            return;
        }
        int lv = level(row);
        HallPlot.Level next = plot.level(lv + 1);
        g.drawString(font, Component.translatable(plot.translationKey())
                .withStyle(ChatFormatting.BOLD), dx, dy, COLOR_GOLD);
        // While building, the target level comes from field 4, defaulting to lv + 1.
        Component levelLine = building(row)
                ? Component.translatable("screen.wildhunt.guild.hall_building_to", num(row, 4, lv + 1))
                : next == null
                ? Component.translatable("screen.wildhunt.guild.hall_max", lv)
                : Component.translatable("screen.wildhunt.guild.hall_level", lv, lv + 1);
        g.drawString(font, levelLine, dx, dy + 12, next == null ? COLOR_GREEN : COLOR_DIM);

        // The costs and the state notice are anchored to the bottom, above the buttons.
        int costLines = next == null ? 0
                : 1 + (next.coins() > 0 ? 1 : 0) + next.costs().size()
                + (HuntState.rankFor(rankPoints) < next.rankRequired() ? 1 : 0);
        // Any state other than "ok" becomes a wrapped red notice drawn at the very bottom of the
        // pane.
        List<FormattedCharSequence> notice = "ok".equals(hallState)
                ? List.of() : font.split(Component.translatable("hall.wildhunt.state." + hallState), dw);
        // The notice ends 30 px above the panel bottom, and the cost block ends just above it.
        // Example: panelH 288, no notice, coins plus 2 item costs, rank met gives costLines 4 and
        // costTop = top + 288 - 40 - 40 - 2 = top + 206.
        int noticeTop = top + panelH - 30 - notice.size() * 10;
        int costTop = (notice.isEmpty() ? top + panelH - 40 : noticeTop - 2)
                - costLines * 10 - 2;

        int ly = dy + 26;
        // An unbuilt plot shows its description, stopping 86 px above costTop to leave room for
        // the next-level section; a built plot lists its unlocks, stopping 46 px above costTop.
        if (lv == 0) {
            for (FormattedCharSequence line : font.split(
                    Component.translatable(plot.translationKey() + ".desc"), dw)) {
                if (ly + 10 > costTop - 86) {
                    break;
                }
                g.drawString(font, line, dx, ly, COLOR_DIM);
                ly += 10;
            }
            ly += 4;
        } else {
            // What the current level has unlocked.
            g.drawString(font, Component.translatable("screen.wildhunt.guild.hall_now"), dx, ly, COLOR_TEXT);
            ly += 11;
            for (String line : unlocks(plot, lv)) {
                // bullet() returns the next y, so the calls chain and each one respects the same
                // lower limit.
                ly = bullet(g, line, dx, ly, dw, costTop - 46, COLOR_GREEN);
            }
            ly += 4;
        }
        if (next != null) {
            // What the next level adds.
            g.drawString(font, Component.translatable("screen.wildhunt.guild.hall_next", lv + 1),
                    dx, ly, COLOR_TEXT);
            ly += 11;
            // The physical line and the next level's unlocks may fill space down to costTop
            // itself.
            ly = bullet(g, Component.translatable("screen.wildhunt.guild.hall_physical").getString(),
                    dx, ly, dw, costTop, COLOR_GOLD);
            for (String line : unlocks(plot, lv + 1)) {
                ly = bullet(g, line, dx, ly, dw, costTop, COLOR_AQUA);
            }
        }
        // Drawn downward from costTop: a 12 px header, then 10 px per line, as counted in
        // costLines.
        if (next != null) {
            int cy = costTop;
            g.drawString(font, Component.translatable("screen.wildhunt.guild.hall_cost")
                    .withStyle(ChatFormatting.UNDERLINE), dx, cy, COLOR_GOLD);
            cy += 12;
            if (HuntState.rankFor(rankPoints) < next.rankRequired()) {
                g.drawString(font, Component.translatable(
                                "screen.wildhunt.guild.hall_rank", next.rankRequired()),
                        dx, cy, COLOR_RED);
                cy += 10;
            }
            if (next.coins() > 0) {
                int have = have(ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_coin"));
                String count = have + " / " + next.coins();
                int color = have >= next.coins() ? COLOR_GREEN : COLOR_TEXT;
                g.drawString(font, "\u00B7 "
                        + Component.translatable("item.wildhunt.guild_coin").getString(),
                        dx, cy, color);
                g.drawString(font, count, dx + dw - font.width(count), cy, color);
                cy += 10;
            }
            for (HallPlot.Cost cost : next.costs()) {
                Item item = BuiltInRegistries.ITEM.getOptional(cost.item()).orElse(null);
                String name = item == null ? cost.item().toString() : item.getDescription().getString();
                int have = have(cost.item());
                String count = have + " / " + cost.count();
                int color = have >= cost.count() ? COLOR_GREEN : COLOR_TEXT;
                g.drawString(font, "\u00B7 " + font.plainSubstrByWidth(name, dw - font.width(count) - 12),
                        dx, cy, color);
                g.drawString(font, count, dx + dw - font.width(count), cy, color);
                cy += 10;
            }
        }

        // Drawn last, in the rows reserved above the buttons by noticeTop.
        for (int i = 0; i < notice.size(); i++) {
            g.drawString(font, notice.get(i), dx, noticeTop + i * 10, COLOR_RED);
        }
    }

    /** Draw a bulleted, word-wrapped paragraph (never past {@code maxY}); returns the next y. */
    private int bullet(GuiGraphics g, String text, int x, int y, int w, int maxY, int color) {
        List<FormattedCharSequence> lines =
                font.split(Component.literal(text), w - 8);
        for (int i = 0; i < lines.size() && y + 10 <= maxY; i++, y += 10) {
            if (i == 0) {
                g.drawString(font, "\u00B7", x, y, color);
            }
            g.drawString(font, lines.get(i), x + 8, y, color);
        }
        return y;
    }

    /**
     * Returning false keeps the game from pausing while the board is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

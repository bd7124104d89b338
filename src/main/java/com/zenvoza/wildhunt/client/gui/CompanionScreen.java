/*
 * Shows one companion's state from the payload the screen was opened with, and turns clicks into
 * CompanionActionPayload messages sent to the server. init centres the panel and builds every
 * button from that payload, renderBackground paints the panel, and render draws the text, health
 * bar and gear wells over it each frame. The payload is kept in a final field and never replaced,
 * so button labels and enabled states stay as init set them. The command and gather-row buttons
 * close the screen after sending, while the gear buttons leave it open.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.item.VargrimGearItem;
import com.zenvoza.wildhunt.network.CompanionActionPayload;
import com.zenvoza.wildhunt.network.OpenCompanionScreenPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The companion panel.
 *
 * The left column holds the creature itself (name, health, mode, owner,
 * status, gathering and stance), with the command buttons along the bottom.
 *
 * The right column is gearing: a saddle, a collar and a charm, each with a
 * button to fit or remove it.
 */
public class CompanionScreen extends Screen {

    private static final int PANEL_W = 430;
    private static final int PANEL_H = 256;
    private static final int LEFT_W = 232;
    /**
     * Gear column starts 246 pixels in, leaving 430 - 246 - 10 = 174 pixels for its wrapped
     * subtitle.
     */
    private static final int GEAR_X = LEFT_W + 14;

    /**
     * Gear buttons sit right-aligned with a 10-pixel margin, at left + 370.
     */
    private static final int BUTTON_W = 50;

    private static final int COLOR_PANEL = 0xF01A1616;
    private static final int COLOR_BORDER = 0xFF6B4A22;
    private static final int COLOR_TEXT = 0xFFE8DCC8;
    private static final int COLOR_DIM = 0xFF9C8E7A;
    private static final int COLOR_GOLD = 0xFFE6B84A;
    private static final int COLOR_OK = 0xFF7BD87B;
    private static final int COLOR_BAD = 0xFFE05A4A;
    private static final int COLOR_SLOT = 0xFF2E2622;
    private static final int COLOR_SLOT_RIM = 0xFF4A3A2C;

    private final OpenCompanionScreenPayload data;
    /**
     * Panel origin, set in init and read by every drawing method, so nothing may be drawn before
     * init has run.
     */
    private int left;
    private int top;

    public CompanionScreen(OpenCompanionScreenPayload data) {
        super(Component.translatable("screen.wildhunt.companion"));
        this.data = data;
    }

    @Override
    protected void init() {
        // Centres the panel, e.g. a 480-wide screen gives left = 25; a screen narrower than 430
        // makes left negative and the panel runs off both sides.
        left = (this.width - PANEL_W) / 2;
        top = (this.height - PANEL_H) / 2;

        // Gear rows: one button per slot that either removes what is fitted
        // or fits a matching piece from the inventory; greyed out when
        // nothing is fitted and the inventory holds no matching piece.
        VargrimGearItem.Slot[] slots = VargrimGearItem.Slot.values();
        // Rows follow the Slot enum order, and the index picks the row through slotTop, as render
        // does, so each button lines up with its well.
        for (int i = 0; i < slots.length; i++) {
            VargrimGearItem.Slot slot = slots[i];
            ItemStack fitted = gear(slot);
            boolean has = !fitted.isEmpty();
            // Starts the 20-high button one pixel above the slot well drawn at sy + 10.
            int by = slotTop(i) + 9;

            // has is captured when init runs, so the label and the action sent stay fixed while
            // the screen is open; the slot travels as its ordinal, making the Slot enum order part
            // of the message.
            Button b = Button.builder(
                            Component.translatable(has
                                    ? "screen.wildhunt.companion.remove"
                                    : "screen.wildhunt.companion.fit"),
                            b2 -> PacketDistributor.sendToServer(new CompanionActionPayload(has
                                            ? CompanionActionPayload.Action.UNEQUIP
                                            : CompanionActionPayload.Action.EQUIP,
                                    slot.ordinal())))
                    .bounds(left + PANEL_W - 10 - BUTTON_W, by, BUTTON_W, 20).build();
            // Enabled when there is something to remove, or, with nothing fitted, when the bag
            // holds a piece for this slot.
            b.active = has || hasInBag(slot);
            addRenderableWidget(b);
        }

        // First command row along the bottom. Each button sends a command
        // and closes the screen.
        int by = top + PANEL_H - 76;
        // Four 99-wide buttons with 4-pixel gaps span 10 + 396 + 12 = 418, leaving 12 pixels on
        // the right.
        int each = 99;
        String[] keys = {"follow", "stay", "call", "dismiss"};
        // Pairs by position: the i-th Action constant goes with the i-th label key, so the first
        // four constants are taken as follow, stay, call and dismiss.
        CompanionActionPayload.Action[] acts = CompanionActionPayload.Action.values();
        for (int i = 0; i < 4; i++) {
            CompanionActionPayload.Action act = acts[i];
            addRenderableWidget(Button.builder(
                            Component.translatable("screen.wildhunt.companion." + keys[i]), b -> {
                                PacketDistributor.sendToServer(new CompanionActionPayload(act));
                                onClose();
                            })
                    .bounds(left + 10 + i * (each + 4), by, each, 20).build());
        }

        // Second row: gather, stance and, at a kennel, rest.
        int row = by + 24;
        int buttons = data.kennel() ? 3 : 2;
        // Splits the inner width evenly, e.g. three buttons give (430 - 20 - 8) / 3 = 134 and two
        // give (430 - 20 - 4) / 2 = 203.
        int wide = (PANEL_W - 20 - (buttons - 1) * 4) / buttons;
        addRenderableWidget(Button.builder(Component.translatable("screen.wildhunt.companion.gather"), b -> {
            PacketDistributor.sendToServer(new CompanionActionPayload(CompanionActionPayload.Action.GATHER));
            onClose();
        }).bounds(left + 10, row, wide, 20).build());
        // The label names the stance the button switches to, the opposite of the one shown in the
        // text.
        addRenderableWidget(Button.builder(Component.translatable(data.attackStance()
                        ? "screen.wildhunt.companion.stance.to_defend"
                        : "screen.wildhunt.companion.stance.to_attack"), b -> {
            PacketDistributor.sendToServer(new CompanionActionPayload(CompanionActionPayload.Action.STANCE));
            onClose();
        }).bounds(left + 10 + wide + 4, row, wide, 20).build());
        if (data.kennel()) {
            addRenderableWidget(Button.builder(Component.translatable("screen.wildhunt.companion.rest"), b -> {
                PacketDistributor.sendToServer(new CompanionActionPayload(CompanionActionPayload.Action.REST));
                onClose();
            }).bounds(left + 10 + 2 * (wide + 4), row, wide, 20).build());
        }

        // Centred 60-wide button that only closes the screen, sending nothing.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + PANEL_W / 2 - 30, top + PANEL_H - 28, 60, 20).build());
    }

    /**
     * Exhaustive switch over Slot with no default, so a new slot constant stops this from
     * compiling until it is mapped.
     */
    private ItemStack gear(VargrimGearItem.Slot slot) {
        return switch (slot) {
            case SADDLE -> data.saddle();
            case COLLAR -> data.collar();
            case CHARM -> data.charm();
        };
    }

    /**
     * Scans only the main inventory item list for gear of this slot; with no player it reports
     * false, which greys out the fit button.
     */
    private boolean hasInBag(VargrimGearItem.Slot slot) {
        if (minecraft == null || minecraft.player == null) return false;
        for (ItemStack s : minecraft.player.getInventory().items) {
            if (s.getItem() instanceof VargrimGearItem gear && gear.slot() == slot) {
                return true;
            }
        }
        return false;
    }

    private int slotTop(int i) {
        // Rows are 38 apart from 48, e.g. 48, 86 and 124 for three slots; the third well ends at
        // 154, above the command row at 180.
        return top + 48 + i * 38;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // Filling one pixel larger and painting the panel over it leaves a one-pixel border.
        g.fill(left - 1, top - 1, left + PANEL_W + 1, top + PANEL_H + 1, COLOR_BORDER);
        g.fill(left, top, left + PANEL_W, top + PANEL_H, COLOR_PANEL);
        // One-pixel column divider from top + 10 down to top + 172, stopping short of the command
        // rows.
        g.fill(left + LEFT_W + 6, top + 10, left + LEFT_W + 7, top + PANEL_H - 84, COLOR_SLOT_RIM);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn by the superclass first, so the text below lands on top of them.
        super.render(g, mouseX, mouseY, partialTick);

        // Left: the creature.
        int x = left + 10;
        int y = top + 10;
        g.drawString(font, Component.literal(data.name()).withStyle(ChatFormatting.BOLD), x, y, COLOR_GOLD);
        g.drawString(font, Component.translatable("screen.wildhunt.companion.species"), x, y + 12, COLOR_DIM);

        y += 28;
        int barW = LEFT_W - 10;
        String hpText = Math.round(data.health()) + " / " + Math.round(data.maxHealth());
        // The bar gives up the label's width plus a 6-pixel gap so the numbers fit to its right
        // inside barW.
        int bar = barW - font.width(hpText) - 6;
        g.fill(x, y, x + bar, y + 8, 0xFF3A2A22);
        // Clamped to 0..1, and 0 when the maximum is not positive, which avoids dividing by zero;
        // e.g. 15 of 40 gives 0.375.
        float frac = data.maxHealth() <= 0 ? 0 : Math.max(0, Math.min(1, data.health() / data.maxHealth()));
        // Above 0.5 is green, above 0.2 gold, otherwise red; 0.375 fills 37.5% of the bar in gold.
        g.fill(x, y, x + Math.round(bar * frac), y + 8, frac > 0.5f ? COLOR_OK : frac > 0.2f ? COLOR_GOLD : COLOR_BAD);
        g.drawString(font, hpText, x + bar + 6, y, COLOR_TEXT);

        y += 14;
        // Mode codes 1, 2 and 3 map to stay, gather and combat; any other value shows follow.
        String mode = Component.translatable("screen.wildhunt.companion.mode." + (data.mode() == 1 ? "stay"
                : data.mode() == 2 ? "gather" : data.mode() == 3 ? "combat" : "follow")).getString();
        g.drawString(font, clip(Component.translatable("screen.wildhunt.companion.mode", mode).getString(), barW), x, y, COLOR_TEXT);
        g.drawString(font, clip(Component.translatable("screen.wildhunt.companion.owner", data.owner()).getString(), barW), x, y + 11, COLOR_TEXT);
        Component state;
        // Resting outranks away, which outranks mounted; the colour follows only the mounted flag,
        // so a resting mounted companion still shows green.
        if (data.restTicks() > 0) {
            state = Component.translatable("screen.wildhunt.companion.resting", clock(data.restTicks()));
        } else if (data.away()) {
            state = Component.translatable("screen.wildhunt.companion.away");
        } else if (data.mounted()) {
            state = Component.translatable("screen.wildhunt.companion.mounted");
        } else {
            state = Component.translatable("screen.wildhunt.companion.unmounted");
        }
        g.drawString(font, clip(state.getString(), barW), x, y + 22,
                data.mounted() ? COLOR_OK : COLOR_DIM);

        // Haul state: what is being carried, or when gathering is ready
        // next.
        Component carrying;
        // Something carried takes precedence over the gathering cooldown text.
        if (!data.carrying().isEmpty()) {
            carrying = Component.translatable("screen.wildhunt.companion.carrying", data.carrying());
        } else if (data.gatherCooldown() > 0) {
            carrying = Component.translatable("screen.wildhunt.companion.gather_cooldown", clock(data.gatherCooldown()));
        } else {
            carrying = Component.translatable("screen.wildhunt.companion.gather_ready");
        }
        g.drawString(font, clip(carrying.getString(), barW), x, y + 33,
                data.carrying().isEmpty() ? COLOR_DIM : COLOR_GOLD);

        // Current stance.
        g.drawString(font, clip(Component.translatable(data.attackStance()
                        ? "screen.wildhunt.companion.stance.attack"
                        : "screen.wildhunt.companion.stance.defend").getString(), barW), x, y + 44, COLOR_TEXT);

        g.drawString(font, clip(Component.translatable("screen.wildhunt.companion.hint").getString(), barW), x, y + 60, COLOR_DIM);
        g.drawString(font, clip(Component.translatable("screen.wildhunt.companion.gather_hint").getString(), barW), x, y + 71, COLOR_DIM);
        g.drawString(font, clip(Component.translatable("screen.wildhunt.companion.gear_hint").getString(), barW), x, y + 82, COLOR_DIM);

        // Right: gearing.
        int gx = left + GEAR_X;
        g.drawString(font, Component.translatable("screen.wildhunt.companion.gear").withStyle(ChatFormatting.BOLD), gx, top + 10, COLOR_GOLD);
        g.drawWordWrap(font,
                Component.translatable(data.kennel()
                        ? "screen.wildhunt.companion.gear_kennel"
                        : "screen.wildhunt.companion.gear_sub"), gx, top + 22, PANEL_W - GEAR_X - 10, COLOR_DIM);

        // Holds the fitted stack under the mouse; the tooltip is drawn after all wells so it sits
        // over them.
        ItemStack hovered = ItemStack.EMPTY;
        VargrimGearItem.Slot[] slots = VargrimGearItem.Slot.values();
        for (int i = 0; i < slots.length; i++) {
            int sy = slotTop(i);
            ItemStack fitted = gear(slots[i]);

            g.drawString(font, Component.translatable("gear.wildhunt.slot_name." + slots[i].key()), gx, sy, COLOR_DIM);

            // Slot well.
            g.fill(gx, sy + 10, gx + 20, sy + 30, COLOR_SLOT_RIM);
            g.fill(gx + 1, sy + 11, gx + 19, sy + 29, COLOR_SLOT);
            if (!fitted.isEmpty()) {
                g.renderItem(fitted, gx + 2, sy + 12);
                g.drawString(font, clip(fitted.getHoverName().getString(), 94), gx + 24, sy + 16, COLOR_TEXT);
                // Hit test covers exactly the 20-by-20 well, and only when a piece is fitted.
                if (mouseX >= gx && mouseX < gx + 20 && mouseY >= sy + 10 && mouseY < sy + 30) {
                    hovered = fitted;
                }
            } else {
                g.drawString(font, Component.translatable("screen.wildhunt.companion.empty"), gx + 24, sy + 16, COLOR_DIM);
            }
        }

        if (!hovered.isEmpty()) {
            g.renderTooltip(font, hovered, mouseX, mouseY);
        }
    }

    private String clip(String s, int width) {
        // Text that fits is returned as is; otherwise it is cut to leave room for the ellipsis, so
        // the result stays within width.
        if (font.width(s) <= width) return s;
        return font.plainSubstrByWidth(s, width - font.width("...")) + "...";
    }

    private static String clock(long ticks) {
        // Turns ticks into minutes and seconds at 20 ticks per second, e.g. 2450 ticks is 122
        // seconds, shown as 2:02.
        long s = ticks / 20;
        return String.format("%d:%02d", s / 60, s % 60);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }
}

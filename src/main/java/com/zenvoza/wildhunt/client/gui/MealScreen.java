/*
 * Shows the canteen menu for one station and sends the chosen meal to the server as a
 * MealActionPayload carrying the station position and the selected index. The station level from
 * the opening payload decides which meals are served. The player's inventory and active effects,
 * read live from the client player, decide colours, ingredient counts and whether Eat is enabled.
 * selected indexes the Meal values and is mirrored into the static lastMeal, so a new screen
 * starts on the meal last clicked or eaten. refresh recomputes the Eat button; it runs from init,
 * on each list click and on every render frame.
 */
package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.block.MealStationBlock;
import com.zenvoza.wildhunt.network.MealActionPayload;
import com.zenvoza.wildhunt.network.OpenMealScreenPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client view of the canteen. The {@link OpenMealScreenPayload} carries the
 * station's position and level, the menu is drawn from the
 * {@link MealStationBlock.Meal} table, and eating sends a
 * {@link MealActionPayload} to the server.
 */
public class MealScreen extends Screen {

    private static final int PANEL_W = 310;
    private static final int PANEL_H = 190;
    private static final int LIST_W = 120;
    private static final int ROW_H = 22;

    private static final int C_PANEL = 0xF01A1616;
    private static final int C_BORDER = 0xFF6B4A22;
    private static final int C_ROW_SEL = 0x80A0682A;
    private static final int C_TEXT = 0xFFE8DCC8;
    private static final int C_DIM = 0xFF9C8E7A;
    private static final int C_GOLD = 0xFFE6B84A;
    private static final int C_OK = 0xFF7BD87B;
    private static final int C_BAD = 0xFFE05A4A;
    private static final int C_AQUA = 0xFF6ACBE0;

    /** Remembered across opens. */
    private static int lastMeal = 0;

    private final BlockPos pos;
    private final int canteenLevel;
    /**
     * Starts on the meal remembered from an earlier screen.
     */
    private int selected = lastMeal;
    private int left, top;
    private Button eatButton;

    public MealScreen(OpenMealScreenPayload payload) {
        super(Component.translatable("screen.wildhunt.canteen"));
        this.pos = payload.pos();
        this.canteenLevel = payload.level();
    }

    /**
     * The list and the detail panel both start 28 pixels below the panel top, under the title
     * line.
     */
    private int listTop() {
        return top + 28;
    }

    private MealStationBlock.Meal meal() {
        return MealStationBlock.Meal.byIndex(selected);
    }

    /**
     * Null when there is no client player; callers treat that as holding no ingredients.
     */
    private Inventory bag() {
        return minecraft != null && minecraft.player != null
                ? minecraft.player.getInventory() : null;
    }

    /**
     * A meal is served when its required level is at most the station's, so a level 2 meal is open
     * at a level 2 or 3 canteen but locked at level 1.
     */
    private boolean served(MealStationBlock.Meal meal) {
        return meal.level() <= canteenLevel;
    }

    /** Whether the player has the meal's first effect. */
    private boolean active(MealStationBlock.Meal meal) {
        // A meal with no effects never counts as active.
        if (minecraft == null || minecraft.player == null || meal.effects().isEmpty()) return false;
        return minecraft.player.hasEffect(meal.effects().get(0).getEffect());
    }

    /** Remaining ticks of the meal's first effect on the player. */
    private int ticksLeft(MealStationBlock.Meal meal) {
        if (minecraft == null || minecraft.player == null || meal.effects().isEmpty()) return 0;
        MobEffectInstance e = minecraft.player.getEffect(meal.effects().get(0).getEffect());
        // Returns 0 when the effect is absent, which render reads as not active.
        return e == null ? 0 : e.getDuration();
    }

    @Override
    protected void init() {
        left = (width - PANEL_W) / 2;
        top = (height - PANEL_H) / 2;
        eatButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.wildhunt.canteen.eat"), b -> eat())
                .bounds(left + PANEL_W - 110, top + PANEL_H - 30, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + 10, top + PANEL_H - 30, 60, 20).build());
        refresh();
    }

    private void refresh() {
        MealStationBlock.Meal m = meal();
        Inventory inv = bag();
        // instabuild is the creative-mode ability flag of the client player.
        boolean creative = minecraft != null && minecraft.player != null
                && minecraft.player.getAbilities().instabuild;
        // Creative players need no ingredients.
        eatButton.active = served(m) && (creative || inv != null && m.canMake(inv));
    }

    private void eat() {
        // Remember the choice for the next time the screen opens.
        lastMeal = selected;
        // The packet names the station block and the meal index. Unlike the lobby screen, this
        // screen stays open after eating.
        PacketDistributor.sendToServer(new MealActionPayload(pos, selected));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int listX = left + 10, listY = listTop();
        MealStationBlock.Meal[] all = MealStationBlock.Meal.values();
        if (mouseX >= listX && mouseX < listX + LIST_W
                && mouseY >= listY && mouseY < listY + all.length * ROW_H) {
            // The row is the pixel offset divided by the row height. A click 45 pixels below the
            // list top gives 45/22 = 2, the third meal, and the bounds check above keeps the
            // result below the number of meals.
            selected = (int) ((mouseY - listY) / ROW_H);
            // Clicking a row also updates the remembered choice, not only eating.
            lastMeal = selected;
            refresh();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render calls this before drawing widgets, so the panel lies under the buttons and
        // everything drawn after super.render lies over both.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        g.fill(left - 1, top - 1, left + PANEL_W + 1, top + PANEL_H + 1, C_BORDER);
        g.fill(left, top, left + PANEL_W, top + PANEL_H, C_PANEL);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        g.drawString(font, Component.translatable("screen.wildhunt.canteen.title")
                .withStyle(ChatFormatting.BOLD), left + 10, top + 10, C_GOLD);
        String lvl = Component.translatable("screen.wildhunt.canteen.level", canteenLevel).getString();
        g.drawString(font, lvl, left + PANEL_W - 10 - font.width(lvl), top + 10, C_DIM);

        // Re-evaluated every frame so the Eat button follows inventory changes while the screen is
        // open.
        refresh();
        ItemStack hover = ItemStack.EMPTY;
        Inventory inv = bag();

        // --- meal list -------------------------------------------------
        int listX = left + 10, listY = listTop();
        MealStationBlock.Meal[] all = MealStationBlock.Meal.values();
        // Faint backdrop behind all rows, reaching 2 pixels past the list on each side.
        g.fill(listX - 2, listY - 2, listX + LIST_W + 2, listY + all.length * ROW_H, 0x40000000);
        for (int i = 0; i < all.length; i++) {
            MealStationBlock.Meal m = all[i];
            int y = listY + i * ROW_H;
            if (i == selected) {
                g.fill(listX - 2, y - 1, listX + LIST_W + 2, y + ROW_H - 1, C_ROW_SEL);
            }
            ItemStack icon = m.icon();
            g.renderItem(icon, listX, y + 2);
            boolean on = active(m);
            boolean open = served(m);
            String name = font.plainSubstrByWidth(m.title().getString(), LIST_W - 34);
            // Locked meals are dim and a meal whose effect is on is green. Otherwise the name uses
            // the normal text colour only when the ingredients are in the bag.
            int color = !open ? C_DIM : on ? C_OK
                    : inv != null && m.canMake(inv) ? C_TEXT : C_DIM;
            g.drawString(font, name, listX + 20, y + 6, color);
            if (on) {
                g.drawString(font, "✔", listX + LIST_W - 8, y + 6, C_OK, false);
            } else if (!open) {
                g.drawString(font, "🔒".isEmpty() ? "x" : "L" + m.level(), listX + LIST_W - 12, y + 6, C_DIM, false);
            }
            // Only the 18-pixel icon strip of a row raises the item tooltip, not the name.
            if (mouseX >= listX && mouseX < listX + 18 && mouseY >= y && mouseY < y + ROW_H) {
                hover = icon;
            }
        }

        // --- detail panel ------------------------------------------------
        MealStationBlock.Meal m = meal();
        int dx = left + LIST_W + 24, dy = listTop();
        // The detail width is what remains to the right of the list: 310 - 120 - 34 = 156 pixels.
        int dw = PANEL_W - LIST_W - 34;
        g.renderItem(m.icon(), dx, dy - 2);
        g.drawString(font, m.title().copy().withStyle(ChatFormatting.BOLD), dx + 22, dy + 3, C_GOLD);

        int ly = dy + 20;
        if (!served(m)) {
            g.drawString(font, font.plainSubstrByWidth(
                            Component.translatable("screen.wildhunt.canteen.locked", m.level()).getString(), dw),
                    dx, ly, C_BAD);
            ly += 12;
        }
        // The effect description wraps to the detail width, at 10 pixels per line.
        for (FormattedCharSequence line : font.split(m.effectLine(), dw)) {
            g.drawString(font, line, dx, ly, C_AQUA);
            ly += 10;
        }
        // Time left on the meal's effect, or how long it lasts when eaten.
        int left = ticksLeft(m);
        // Durations are in ticks at 20 per second. 2500 ticks gives 2500/1200 = 2 minutes and
        // 2500/20 % 60 = 5 seconds, shown as 2:05.
        if (left > 0) {
            g.drawString(font, Component.translatable("screen.wildhunt.canteen.active",
                    String.format("%d:%02d", left / 1200, left / 20 % 60)), dx, ly, C_OK);
        } else {
            // The full duration is shown in whole minutes with the remainder truncated, so 3000
            // ticks shows as 2.
            g.drawString(font, Component.translatable("screen.wildhunt.canteen.lasts",
                    m.ticks() / 1200), dx, ly, C_DIM);
        }
        ly += 16;

        g.drawString(font, Component.translatable("screen.wildhunt.canteen.takes"), dx, ly, C_TEXT);
        ly += 12;
        for (MealStationBlock.Making making : m.makings()) {
            int have = inv == null ? 0 : making.have(inv);
            String count = have + " / " + making.count();
            int x = dx;
            for (ItemStack stack : making.stacks()) {
                // Icons stop before they would overlap the right-aligned count plus a 4-pixel gap,
                // so a long list of accepted items is cut off rather than wrapped.
                if (x + 16 > dx + dw - font.width(count) - 4) break;
                g.renderItem(stack, x, ly - 3);
                if (mouseX >= x && mouseX < x + 16 && mouseY >= ly - 3 && mouseY < ly + 13) {
                    hover = stack;
                }
                x += 18;
            }
            // The count turns green once the bag holds at least the needed amount.
            g.drawString(font, count, dx + dw - font.width(count), ly + 1,
                    have >= making.count() ? C_OK : C_BAD);
            ly += 18;
        }

        // The tooltip is drawn last so it sits above both the list and the detail panel.
        if (!hover.isEmpty()) {
            g.renderTooltip(font, hover, mouseX, mouseY);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

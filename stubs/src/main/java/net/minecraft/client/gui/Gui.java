// Stand-in for Minecraft 1.21.1: Gui, the in-game HUD: the vanilla layers (crosshair, hotbar, health, food, boss bars, action bar, chat) plus the mods' layers, drawn in order with NeoForge's RenderGuiEvent/RenderGuiLayerEvent around them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private static final int CHAT_LINE_TICKS = 200;
    private static final int OVERLAY_MESSAGE_TICKS = 60;

    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private List<RegisterGuiLayersEvent.Entry> layers = new ArrayList<>();
    private Component overlayMessage;
    private int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // The vanilla layers, in their drawing order, that mods place theirs against.
    public List<RegisterGuiLayersEvent.Entry> vanillaLayers() {
        return List.of(
                new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.CROSSHAIR, this::renderCrosshair),
                new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.HOTBAR, this::renderHotbar),
                new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.PLAYER_HEALTH, this::renderHealth),
                new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.FOOD_LEVEL, this::renderFood),
                new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.BOSS_OVERLAY, this::renderBossOverlay),
                new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.OVERLAY_MESSAGE, this::renderOverlayMessage),
                new RegisterGuiLayersEvent.Entry(VanillaGuiLayers.CHAT, this::renderChat));
    }

    public void setLayers(List<RegisterGuiLayersEvent.Entry> layers) {
        this.layers = new ArrayList<>(layers);
    }

    public List<RegisterGuiLayersEvent.Entry> getLayers() {
        return layers;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public void setOverlayMessage(Component message) {
        this.overlayMessage = message;
        this.overlayMessageTime = OVERLAY_MESSAGE_TICKS;
    }

    public void tick() {
        chat.tick();
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    // The whole HUD: RenderGuiEvent.Pre (cancel skips it), each layer between its own Pre (cancel skips the
    // layer) and Post, then RenderGuiEvent.Post.
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, deltaTracker)).isCanceled()) return;
        for (RegisterGuiLayersEvent.Entry entry : layers) {
            RenderGuiLayerEvent.Pre pre = new RenderGuiLayerEvent.Pre(graphics, deltaTracker, entry.id(), entry.layer());
            if (NeoForge.EVENT_BUS.post(pre).isCanceled()) continue;
            entry.layer().render(graphics, deltaTracker);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, deltaTracker, entry.id(), entry.layer()));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
    }

    private boolean hidden() {
        return minecraft.options.hideGui || minecraft.player == null;
    }

    private boolean showsSurvivalBars() {
        return !hidden() && !minecraft.player.isCreative() && !minecraft.player.isSpectator();
    }

    /**
     * Vanilla draws the crosshair from a sprite with inverted blending, or the debug axes when the
     * debug screen is open; this stub paints a plain white plus.
     */
    private void renderCrosshair(GuiGraphics g, DeltaTracker deltaTracker) {
        if (hidden() || !minecraft.options.getCameraType().isFirstPerson()) return;
        int x = g.guiWidth() / 2, y = g.guiHeight() / 2;
        g.fill(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
        g.fill(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
    }

    // Nine 20px slots at the bottom centre, the selected one framed, with the stacks in them.
    private void renderHotbar(GuiGraphics g, DeltaTracker deltaTracker) {
        if (hidden() || minecraft.player.isSpectator()) return;
        LocalPlayer player = minecraft.player;
        int left = g.guiWidth() / 2 - 91, top = g.guiHeight() - 22;
        g.fill(left, top, left + 182, top + 22, 0xC0202020);
        int selected = player.getInventory().selected;
        g.fill(left + selected * 20, top, left + selected * 20 + 22, top + 22, 0xFFE0E0E0);
        g.fill(left + selected * 20 + 1, top + 1, left + selected * 20 + 21, top + 21, 0xC0202020);
        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.getInventory().items.get(i);
            g.renderItem(stack, left + 3 + i * 20, top + 3);
            g.renderItemDecorations(minecraft.font, stack, left + 3 + i * 20, top + 3);
        }
    }

    // Ten hearts (2 health each) above the hotbar's left half.
    private void renderHealth(GuiGraphics g, DeltaTracker deltaTracker) {
        if (!showsSurvivalBars()) return;
        int left = g.guiWidth() / 2 - 91, top = g.guiHeight() - 32;
        int health = (int) Math.ceil(minecraft.player.getHealth());
        int max = (int) Math.ceil(minecraft.player.getMaxHealth());
        for (int i = 0; i < (max + 1) / 2 && i < 10; i++) {
            int x = left + i * 8;
            g.fill(x, top, x + 7, top + 7, 0xFF300000);
            if (health >= i * 2 + 2) g.fill(x + 1, top + 1, x + 6, top + 6, 0xFFE02020);
            else if (health == i * 2 + 1) g.fill(x + 1, top + 1, x + 4, top + 6, 0xFFE02020);
        }
    }

    // Ten drumsticks (2 food each) above the hotbar's right half, filled from the right.
    private void renderFood(GuiGraphics g, DeltaTracker deltaTracker) {
        if (!showsSurvivalBars()) return;
        int right = g.guiWidth() / 2 + 91, top = g.guiHeight() - 32;
        int food = minecraft.player.getFoodData().getFoodLevel();
        for (int i = 0; i < 10; i++) {
            int x = right - i * 8 - 8;
            g.fill(x, top, x + 7, top + 7, 0xFF302010);
            if (food >= i * 2 + 2) g.fill(x + 1, top + 1, x + 6, top + 6, 0xFFC08040);
            else if (food == i * 2 + 1) g.fill(x + 3, top + 1, x + 6, top + 6, 0xFFC08040);
        }
    }

    // The boss bars shown to the player, stacked from the top: name, then a 182px bar filled to its progress.
    private void renderBossOverlay(GuiGraphics g, DeltaTracker deltaTracker) {
        if (hidden() || minecraft.getConnection() == null) return;
        int y = 12;
        for (ServerBossEvent event : ServerBossEvent.shownTo(minecraft.getConnection().serverPlayer())) {
            int left = g.guiWidth() / 2 - 91;
            g.fill(left, y, left + 182, y + 5, 0xFF303030);
            g.fill(left, y, left + Math.round(182 * event.getProgress()), y + 5, barColor(event));
            Component name = event.getName();
            g.drawString(minecraft.font, name, g.guiWidth() / 2 - minecraft.font.width(name) / 2, y - 9, 0xFFFFFFFF);
            y += 19;
            if (y >= g.guiHeight() / 3) break;
        }
    }

    private static int barColor(ServerBossEvent event) {
        return switch (event.getColor()) {
            case PINK -> 0xFFE060C0;
            case BLUE -> 0xFF40A0E0;
            case RED -> 0xFFE03030;
            case GREEN -> 0xFF40E040;
            case YELLOW -> 0xFFE0E040;
            case PURPLE -> 0xFFA040E0;
            case WHITE -> 0xFFF0F0F0;
        };
    }

    /**
     * Vanilla fades the action bar message out over its last ticks and can cycle its colour for
     * music records; here it stays fully opaque until the timer ends.
     */
    private void renderOverlayMessage(GuiGraphics g, DeltaTracker deltaTracker) {
        if (hidden() || overlayMessage == null || overlayMessageTime <= 0) return;
        g.drawCenteredString(minecraft.font, overlayMessage, g.guiWidth() / 2, g.guiHeight() - 59, 0xFFFFFFFF);
    }

    // The last ten seconds of chat, newest at the bottom, above the hotbar on the left.
    private void renderChat(GuiGraphics g, DeltaTracker deltaTracker) {
        if (hidden()) return;
        List<ChatComponent.Line> lines = chat.recent(CHAT_LINE_TICKS);
        int y = g.guiHeight() - 48;
        for (int i = lines.size() - 1; i >= 0 && y > 20; i--, y -= 9) {
            g.fill(2, y - 1, 322, y + 8, 0x80000000);
            g.drawString(minecraft.font, lines.get(i).message(), 4, y, 0xFFFFFFFF);
        }
    }
}

// Stand-in for Minecraft 1.21.1: DeathScreen, shown while the local player is dead: its "Respawn" button asks the server for a fresh player.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen() {
        super(Component.translatable("deathScreen.title"));
    }

    @Override
    protected void init() {
        // Minecraft also adds a title-screen button, enables both after a short delay, and
        // disables this one when pressed instead of closing the screen.
        addRenderableWidget(Button.builder(Component.translatable("deathScreen.respawn"), b -> {
            minecraft.setScreen(null);
            minecraft.getConnection().sendRespawn();
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0x60500000, 0xA0803030);
        graphics.drawCenteredString(font, title, width / 2, 30, 0xFFFFFFFF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

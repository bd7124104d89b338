package com.zenvoza.wildhunt.client.gui;

import com.zenvoza.wildhunt.client.cinematic.DialogueCamera;
import com.zenvoza.wildhunt.network.DialogueChoicePayload;
import com.zenvoza.wildhunt.network.DialoguePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The dialogue screen: a speaker label, a bottom panel that types its
 * text in, and the player's choices as buttons to the side.
 *
 * <p>{@link #update} swaps in each new node, replaying the type-on and
 * rebuilding the buttons. With no choices a single close button is shown;
 * a chosen button sends its index to the server. {@link #isPauseScreen}
 * is false so the world keeps running behind it.</p>
 */
public class DialogueScreen extends Screen {

    private static final int COLOR_PANEL = 0xE8140E0C;
    private static final int COLOR_BORDER = 0xFF6B3A22;
    private static final int COLOR_NAME = 0xFFE6B84A;
    private static final int COLOR_TEXT = 0xFFE8DCC8;
    private static final int COLOR_DIM = 0xFF9C8E7A;
    private static final int MIN_CHOICE_W = 150;
    private static final int MAX_CHOICE_W = 280;

    private DialoguePayload node;
    private String fullText = "";
    private int shown;
    private int ticks;
    private final List<Button> choiceButtons = new ArrayList<>();
    private int choiceWidth = MIN_CHOICE_W;

    public DialogueScreen(DialoguePayload node) {
        // The screen title, used for narration, is the speaker's name.
        super(Component.translatable(node.speakerKey())); // narration subject
        this.node = node;
    }

    /** Swap the current line/choices in and restart the type-on. */
    public void update(DialoguePayload next) {
        // shown and ticks reset before rebuild, because rebuild hides the choices and the next
        // tick reveals them again.
        this.node = next;
        this.shown = 0;
        this.ticks = 0;
        rebuild();
        // Restart the dialogue camera for the new speaker.
        DialogueCamera.start(next.speakerKey());
    }

    @Override
    protected void init() {
        rebuild();
        // init also runs on every resize, which rebuilds the buttons and restarts the camera.
        DialogueCamera.start(node.speakerKey());
    }

    @Override
    public void removed() {
        super.removed();
        // Stops the camera whenever this screen is closed or replaced.
        DialogueCamera.stop();
    }

    private void rebuild() {
        clearWidgets();
        choiceButtons.clear();
        StringBuilder sb = new StringBuilder();
        for (String key : node.lines()) {
            // Lines are separated by a blank line.
            if (sb.length() > 0) sb.append("\n\n");
            sb.append(Component.translatable(key).getString());
        }
        fullText = sb.toString();
        // Size the choice column to its longest label.
        List<String> choices = node.choices();
        // Order matters here. fullText and choiceWidth must be set before panelHeight, which wraps
        // the text to textWidth.
        choiceWidth = choiceWidth(choices);
        int panelH = panelHeight();
        int top = this.height - panelH - 8;
        // Buttons are right-aligned 12 pixels from the edge, 20 high on a 22-pixel pitch, with the
        // first one level with the first text line.
        int bx = this.width - 12 - choiceWidth;
        int by = top + 24;
        if (choices.isEmpty()) {
            Button close = Button.builder(Component.translatable("dialogue.wildhunt.close"),
                            b -> choose(-1))
                    .bounds(bx, by, choiceWidth, 20).build();
            choiceButtons.add(close);
            addRenderableWidget(close);
        } else {
            for (int i = 0; i < choices.size(); i++) {
                final int index = i;
                Button b = Button.builder(Component.translatable(choices.get(i)),
                                btn -> choose(index))
                        .bounds(bx, by + i * 22, choiceWidth, 20).build();
                choiceButtons.add(b);
                addRenderableWidget(b);
            }
        }
        // Buttons stay hidden until the text has finished typing. After a rebuild the next tick
        // shows them again if the text is already complete.
        setChoicesVisible(false);
    }

    /** Width wide enough for the longest choice in the current language. */
    private int choiceWidth(List<String> choices) {
        int w = MIN_CHOICE_W;
        for (String key : choices) {
            w = Math.max(w, this.font.width(Component.translatable(key)) + 14);
        }
        // The width is capped at MAX_CHOICE_W and at half the screen less 24, but never below
        // MIN_CHOICE_W. On a 400-wide screen the cap is 176; on a 200-wide screen it is 150.
        return Math.min(w, Math.max(MIN_CHOICE_W, Math.min(MAX_CHOICE_W, this.width / 2 - 24)));
    }

    /** Wrap width left of the choice column. */
    private int textWidth() {
        return this.width - 24 - (choiceWidth + 20);
    }

    /** Panel height grows with the wrapped line count and the choice count. */
    private int panelHeight() {
        int lines = this.font.split(Component.literal(fullText), textWidth()).size();
        // The panel has a 30-pixel header, 10 pixels per line and 8 of padding, with a minimum of
        // 72. Five lines give 88. The height comes from the full text, so it doesn't grow while
        // typing.
        // It also fits the button column: 24 to the first button, 22 per button, with 8 below.
        int buttons = 24 + Math.max(1, node.choices().size()) * 22 - 2 + 8;
        return Math.max(buttons, Math.max(72, 30 + lines * 10 + 8));
    }

    private void setChoicesVisible(boolean visible) {
        for (Button b : choiceButtons) {
            b.visible = visible;
            // active is cleared as well as visible, so hidden buttons can't be clicked or pressed.
            b.active = visible;
        }
    }

    private void choose(int index) {
        if (index < 0) {
            onClose();
            return;
        }
        // After a choice the screen stays open until the server sends the next node through
        // update.
        PacketDistributor.sendToServer(
                new DialogueChoicePayload(node.dialogue(), node.node(), index));
    }

    @Override
    public void tick() {
        ticks++;
        if (shown < fullText.length()) {
            shown = Math.min(fullText.length(), shown + 2); // 2 chars per tick
            if (shown >= fullText.length()) setChoicesVisible(true);
        } else {
            setChoicesVisible(true);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The click is consumed, so it can't also press a button.
        if (shown < fullText.length()) {
            // While typing, a click shows the whole text instead.
            shown = fullText.length();
            setChoicesVisible(true);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER) {
            if (shown < fullText.length()) {
                shown = fullText.length();
                setChoicesVisible(true);
            } else if (!choiceButtons.isEmpty()) {
                // Space and Enter press the first button, which is the close button when there are
                // no choices. These keys are always consumed.
                choiceButtons.get(0).onPress();
            }
            return true;
        }
        // Other keys, Escape included, go to the default handling, which closes through onClose.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int panelH = panelHeight();
        int top = this.height - panelH - 8;
        int pad = 8;
        // Border + panel.
        g.fill(0, top - 1, this.width, this.height - 7, COLOR_BORDER);
        g.fill(0, top, this.width, this.height - 8, COLOR_PANEL);
        // Speaker label.
        g.drawString(this.font, Component.translatable(node.speakerKey()).getString(),
                pad + 4, top + 8, COLOR_NAME);
        // The typed text, wrapped to the width left of the button column.
        String visible = fullText.substring(0, Math.min(shown, fullText.length()));
        int tx = 12;
        int ty = top + 24;
        for (FormattedCharSequence line
                : this.font.split(Component.literal(visible), textWidth())) {
            g.drawString(this.font, line, tx, ty, COLOR_TEXT);
            ty += 10;
        }
        // Blinking cue while the text is still typing.
        if (shown < fullText.length() && (ticks / 10) % 2 == 0) {
            // The cue blinks every 10 ticks, just left of the button column.
            g.drawString(this.font, "▸", this.width - 18 - choiceWidth, this.height - 22, COLOR_DIM);
        }
        // Widgets are drawn after the panel so the buttons sit on top of it.
        for (Renderable r : this.renderables) {
            r.render(g, mouseX, mouseY, partial);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false; // don't freeze the world mid-conversation
    }

    @Override
    public void onClose() {
        // Tell the server the conversation was closed.
        PacketDistributor.sendToServer(new DialogueChoicePayload(node.dialogue(), node.node(), -1));
        super.onClose();
    }
}

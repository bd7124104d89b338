// Stand-in for Minecraft 1.21.1: ChatComponent, the chat lines the client received, each with the GUI tick it arrived; recent ones show on the HUD.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    public record Line(Component message, int addedTime) {}

    private final List<Line> lines = new ArrayList<>();
    private int guiTicks;

    public void tick() {
        guiTicks++;
    }

    public void addMessage(Component message) {
        lines.add(new Line(message, guiTicks));
    }

    // The lines younger than maxAge ticks, oldest first.
    public List<Line> recent(int maxAge) {
        List<Line> out = new ArrayList<>();
        for (Line line : lines) if (guiTicks - line.addedTime() < maxAge) out.add(line);
        return out;
    }
}

// Stand-in for Minecraft 1.21.1: LayeredDraw, the HUD drawn as an ordered list of layers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) layer.render(graphics, deltaTracker);
    }
}

// Stand-in for playerAnimator 2: a player's animation layers, by priority (higher plays over lower).
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AnimationStack implements IAnimation {
    private record Layer(int priority, IAnimation animation) {}

    private final List<Layer> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Layer(priority, layer));
        layers.sort(Comparator.comparingInt(Layer::priority));
    }

    @Override
    public boolean isActive() {
        for (Layer layer : layers) {
            if (layer.animation().isActive()) return true;
        }
        return false;
    }

    /**
     * Only ticks the layers, and no bone transforms are combined here, unlike playerAnimator's
     * stack.
     */
    @Override
    public void tick() {
        for (Layer layer : layers) {
            if (layer.animation().isActive()) layer.animation().tick();
        }
    }
}

// Stand-in for playerAnimator 2: plays one KeyframeAnimation: counts ticks to its end, or loops back to returnToTick when it is infinite.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;

    public KeyframeAnimationPlayer(KeyframeAnimation animation) {
        this.data = animation;
    }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode firstPersonMode) {
        return this;
    }

    @Override
    public boolean isActive() {
        return data.isInfinite || currentTick < data.endTick;
    }

    @Override
    public void tick() {
        if (!isActive()) return;
        currentTick++;
        if (data.isInfinite && currentTick > data.endTick) currentTick = data.returnToTick;
    }
}

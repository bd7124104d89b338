// Stand-in for playerAnimator 2: a cross-fade of length ticks from the animation that was playing into the next (its easing only shows, so it is not applied).
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractFadeModifier extends AbstractModifier {
    protected final int length;
    protected int time;
    @Nullable
    protected IAnimation beginAnimation;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {};
    }

    public void setBeginAnimation(@Nullable IAnimation beginAnimation) {
        this.beginAnimation = beginAnimation;
    }

    @Override
    public boolean isActive() {
        return time < length;
    }

    @Override
    public void tick() {
        if (!isActive()) return;
        time++;
        if (beginAnimation != null && beginAnimation.isActive()) beginAnimation.tick();
    }
}

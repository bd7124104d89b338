// Stand-in for playerAnimator 2: a cross-fade of length ticks from the animation that was playing into the next, weighted by an easing.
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

    /** Weight of the new animation at progress (0 to 1) through the fade. */
    protected abstract float getAlpha(float progress);

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(float progress) {
                return ease.invoke(progress);
            }
        };
    }

    public void setBeginAnimation(@Nullable IAnimation beginAnimation) {
        this.beginAnimation = beginAnimation;
    }

    /** Current weight of the new animation. */
    public float getWeight() {
        return getAlpha(Math.min(1f, (float) time / length));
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

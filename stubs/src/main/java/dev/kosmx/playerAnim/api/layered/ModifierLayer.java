// Stand-in for playerAnimator 2: a layer that holds one animation (or none) and the modifiers over it, such as a fade from the previous animation.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.List;

import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;

import org.jetbrains.annotations.Nullable;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    @Nullable
    private T animation;

    public ModifierLayer() {
    }

    @Nullable
    public T getAnimation() {
        return animation;
    }

    public void setAnimation(@Nullable T animation) {
        this.animation = animation;
    }

    public void addModifier(AbstractModifier modifier) {
        modifiers.add(modifier);
    }

    /** Fades from what plays now into newAnimation (into nothing when null); without a playing animation it just starts. */
    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, @Nullable T newAnimation) {
        if (animation != null && animation.isActive()) {
            fadeModifier.setBeginAnimation(animation);
            addModifier(fadeModifier);
        }
        setAnimation(newAnimation);
    }

    @Override
    public boolean isActive() {
        if (animation != null && animation.isActive()) return true;
        for (AbstractModifier modifier : modifiers) {
            if (modifier.isActive()) return true;
        }
        return false;
    }

    @Override
    public void tick() {
        for (AbstractModifier modifier : modifiers) modifier.tick();
        modifiers.removeIf(m -> !m.isActive());
        if (animation != null && animation.isActive()) animation.tick();
    }
}

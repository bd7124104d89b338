// Stand-in for playerAnimator 2: a modifier a ModifierLayer puts over its animation, ticked with it.
package dev.kosmx.playerAnim.api.layered.modifier;

public abstract class AbstractModifier {
    public abstract boolean isActive();

    public abstract void tick();
}

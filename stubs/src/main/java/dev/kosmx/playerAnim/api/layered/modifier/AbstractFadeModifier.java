// Stand-in for playerAnimator 2: AbstractFadeModifier.
package dev.kosmx.playerAnim.api.layered.modifier;

public abstract class AbstractFadeModifier {
}

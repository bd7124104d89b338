// Stand-in for playerAnimator 2: ModifierLayer.
package dev.kosmx.playerAnim.api.layered;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
}

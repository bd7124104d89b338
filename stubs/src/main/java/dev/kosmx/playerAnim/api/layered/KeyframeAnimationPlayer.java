// Stand-in for playerAnimator 2: KeyframeAnimationPlayer.
package dev.kosmx.playerAnim.api.layered;

public class KeyframeAnimationPlayer implements IAnimation {
}

// Stand-in for playerAnimator 2: KeyframeAnimation.
package dev.kosmx.playerAnim.core.data;

public class KeyframeAnimation implements dev.kosmx.playerAnim.api.IPlayable {
}

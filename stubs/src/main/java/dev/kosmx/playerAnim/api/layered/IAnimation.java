// Stand-in for playerAnimator 2: IAnimation.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
}

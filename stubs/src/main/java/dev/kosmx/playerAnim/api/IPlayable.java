// Stand-in for playerAnimator 2: IPlayable.
package dev.kosmx.playerAnim.api;

public interface IPlayable {
}

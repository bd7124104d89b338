// Stand-in for playerAnimator 2: anything the animation registry can hold and a player can play.
package dev.kosmx.playerAnim.api;

public interface IPlayable {
}

// Stand-in for playerAnimator 2: PlayerAnimationAccess.
package dev.kosmx.playerAnim.minecraftApi;

public final class PlayerAnimationAccess {
}

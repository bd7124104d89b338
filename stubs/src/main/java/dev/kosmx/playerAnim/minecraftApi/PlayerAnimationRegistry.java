// Stand-in for playerAnimator 2: PlayerAnimationRegistry.
package dev.kosmx.playerAnim.minecraftApi;

public final class PlayerAnimationRegistry {
}

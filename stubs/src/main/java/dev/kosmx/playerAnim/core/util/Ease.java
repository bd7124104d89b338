// Stand-in for playerAnimator 2: the easing curves the mod names.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    INOUTSINE
}

// Stand-in for playerAnimator 2: Ease.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR, INOUTSINE, OUTQUAD, INQUAD, INOUTQUAD, OUTCUBIC, INCUBIC, INOUTCUBIC;
}

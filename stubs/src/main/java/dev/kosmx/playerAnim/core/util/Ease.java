// Stand-in for playerAnimator 2: easing curves over progress 0 to 1.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    INOUTSINE;

    public float invoke(float t) {
        return switch (this) {
            case INOUTSINE -> (float) (-(Math.cos(Math.PI * t) - 1) / 2);
        };
    }
}

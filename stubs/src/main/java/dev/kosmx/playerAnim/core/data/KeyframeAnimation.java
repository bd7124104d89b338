// Stand-in for playerAnimator 2: a keyframe animation as loaded from an animation file: its length and how it loops (the keyframes are art and are not kept).
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.api.IPlayable;

public class KeyframeAnimation implements IPlayable {
    public final int endTick;
    public final boolean isInfinite;
    public final int returnToTick;

    public KeyframeAnimation(int endTick, boolean isInfinite, int returnToTick) {
        this.endTick = endTick;
        this.isInfinite = isInfinite;
        this.returnToTick = returnToTick;
    }
}

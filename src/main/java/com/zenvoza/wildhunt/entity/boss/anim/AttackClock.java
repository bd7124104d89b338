package com.zenvoza.wildhunt.entity.boss.anim;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;

/** Tracks how far the current attack animation has run, measured from the animation tick at which its
 *  serial last changed, and derives a playback speed that makes up for the blend-in transition. */
public final class AttackClock {
    private final double transition;
    /**
     * Starts at -1 so the first sync always arms the clock, since packed serials are never
     * negative.
     */
    private int serial = -1;
    private double startedAt;
    private double now;
    @Nullable private AttackTiming timing;

    public AttackClock(int transitionTicks) {
        this.transition = transitionTicks;
    }

    /** Record this tick's animation tick and attack timing. Re-arms when the serial turns over, which lets
     *  an attack be cut off and restarted without going through idle. */
    public <T extends GeoAnimatable> void sync(AnimationState<T> state, int serial, @Nullable AttackTiming timing) {
        this.now = state.getAnimationTick();
        this.timing = timing;
        // On the same serial, only the current tick and the timing are refreshed.
        if (serial == this.serial) return;

        this.serial = serial;
        this.startedAt = now;
        // Reset the animation so a restarted attack with the same id plays again from the start.
        state.getController().forceAnimationReset();
    }

    /** Playback speed factor for the current attack. {@code 1.0} with no timing, no transition, or while
     *  the transition is still running. */
    public double speed() {
        if (timing == null || transition <= 0) return 1.0;

        // Example: with a transition of 5 and a windup of 15, the window is 10. Speed is 1.5 up to
        // 10 ticks past the transition, then at 20 ticks it is 1.25.
        var running = now - startedAt - transition;
        if (running <= 0) return 1.0;

        // Catch up the time spent in the transition over the rest of the windup (at least 2 ticks);
        // past that window the extra speed fades out with elapsed time.
        var window = Math.max(2.0, timing.windup() - transition);
        return running <= window
                ? 1.0 + (transition / window)
                : 1.0 + (transition / running);
    }

    /** Ticks since the current attack started, never negative. */
    public double elapsed() {
        // Clamped so it never reports negative time.
        return Math.max(0.0, now - startedAt);
    }
}

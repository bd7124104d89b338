package com.zenvoza.wildhunt.combat;

/**
 * Per-player weapon-combat state. One instance lives server-side per player
 * (keyed by UUID) and is mirrored on the client from
 * {@link com.zenvoza.wildhunt.network.WeaponStatePayload} packets.
 *
 * <p>{@code step} encodes which move is playing and {@code stepTick} is the
 * local animation tick, advanced by both the server sim and the client; the
 * server corrects the client when they drift apart.
 */
public class WeaponState {
    /** 0 idle; 1-3 slash chain; 4-6 Blade Dance; 7 Soulreaver; 8 Jumping Slash; 9 Helm Breaker. */
    public int step;
    public int stepTick;
    public boolean hitDone;
    public boolean secondHitDone;

    /** Demon mode flag, synced from the server. */
    public boolean demonMode;
    /** Packed Spirit gauge and Infusion Level (see LongSwordCombat.levelOf/spiritOf). */
    public int gauge;

    /** Ticks the special input has been held; 0 when not held. */
    public int specialHeld;
    public boolean releaseQueued;

    public int aerials;

    public int red;
    public int white;
    public int orange;
    public static final int FLOURISH_TICKS = 12;
    /** Remaining ticks of the one-shot flourish played on entering demon mode. */
    public int flourish;

    // ---- Animation-tween fields (client render side) ----
    /** Visible-move history kept across a step change for the blend. */
    public int prevStep;
    public int prevStepTick;
    /**
     * 1000 is the ceiling clientTick stops counting at, meaning the effect has long finished.
     */
    public int blendAge = 1000;
    /** Ticks since the demon-mode toggle (drives the emblem grow/shrink). */
    public int demonAge = 1000;
    /** Ticks since the last confirmed hit (drives the red pulse). */
    public int hitAge = 1000;

    public boolean isAttacking() {
        return step > 0;
    }

    /** Blade Dance 1; it gets a longer client animation guard. */
    public boolean isBladeDance() {
        return step == 4;
    }

    /** End the chain. */
    public void reset() {
        // Resetting from idle records no blend.
        if (step != 0) noteChange();
        step = 0;
        stepTick = 0;
        hitDone = false;
        secondHitDone = false;
    }

    /** Start a new chain link. */
    public void begin(int newStep) {
        // Always records a blend, even when re-entering the same step, such as chaining Jumping
        // Slash into itself.
        noteChange();
        step = newStep;
        stepTick = 0;
        hitDone = false;
        secondHitDone = false;
    }

    private void noteChange() {
        prevStep = step;
        prevStepTick = stepTick;
        blendAge = 0;
    }

    /**
     * Apply a server-authoritative state packet (client side). When the step
     * matches, {@code stepTick} is only corrected if it drifted by more than
     * one tick.
     */
    public void applyServer(int step, int stepTick, boolean demon, int gauge) {
        if (step != this.step) {
            // A move change (incl. entering/leaving the attack chain) tweens in.
            noteChange();
            this.step = step;
            this.stepTick = stepTick;
        } else if (Math.abs(stepTick - this.stepTick) > 1) {
            this.stepTick = stepTick;
        }
        if (demon != demonMode) {
            // Toggling the demon weapon restarts the emblem grow/shrink.
            demonAge = 0;
            // Entering demon mode triggers the one-shot weapon flourish.
            if (demon) flourish = FLOURISH_TICKS;
        }
        demonMode = demon;
        // The gauge is taken from the server as is.
        this.gauge = gauge;
    }

    /** Client render tick: keeps the local animation clock and the decay clocks moving. */
    public void clientTick() {
        // This guard only ends the local animation; server packets set the step again while a move
        // is still running there.
        clientTick(isBladeDance() ? 40 : 24);
    }

    /** @param maxTicks animation guard; the step resets once stepTick passes it. */
    public void clientTick(int maxTicks) {
        if (flourish > 0) flourish--;
        if (blendAge < 1000) blendAge++;
        if (demonAge < 1000) demonAge++;
        if (hitAge < 1000) hitAge++;
        if (isAttacking()) {
            stepTick++;
            if (stepTick > maxTicks) reset();
        }
    }

    /**
     * Tween clocks, flourish and releaseQueued are not copied and start at their defaults.
     */
    public WeaponState copy() {
        WeaponState s = new WeaponState();
        s.step = step;
        s.stepTick = stepTick;
        s.hitDone = hitDone;
        s.secondHitDone = secondHitDone;
        s.demonMode = demonMode;
        s.gauge = gauge;
        s.specialHeld = specialHeld;
        s.aerials = aerials;
        s.red = red;
        s.white = white;
        s.orange = orange;
        return s;
    }
}

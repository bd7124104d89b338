package com.zenvoza.wildhunt.entity.boss.skarn;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Sound-effect helper for Skarn, in the spirit of {@link com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothSounds}: each
 * {@link Cue} maps to a layered list of vanilla sounds, each with its own volume and base pitch.
 */
public final class SkarnSounds {

    /**
     * Holds only static helpers and the cue table, so it is never instantiated.
     */
    private SkarnSounds() {}

    /** One layered sound, a vanilla sound event with its own volume and base pitch. */
    private record Layer(SoundEvent sound, float volume, float pitch) {}

    /** Builds a {@link Layer} inline, making the {@link Cue} table below read like a mix sheet. */
    private static Layer l(SoundEvent sound, float volume, float pitch) {
        return new Layer(sound, volume, pitch);
    }

    /**
     * All gameplay moments this mod plays a dedicated cue for. Each maps to
     * one or more layered {@link Layer}s; {@link #play} plays them all.
     */
    public enum Cue {
        /**
         * play() issues layers in the listed order within one call. Single-layer cues such as HURT
         * or STEP send only one sound.
         */
        GROWL(
                l(SoundEvents.WOLF_GROWL, 2.4f, 0.45f),
                l(SoundEvents.RAVAGER_AMBIENT, 1.0f, 0.6f)
        ),
        SNARL(
                l(SoundEvents.WOLF_GROWL, 2.0f, 0.6f),
                l(SoundEvents.FOX_AGGRO, 1.4f, 0.4f)
        ),
        HOWL(
                l(SoundEvents.WOLF_HOWL, 3.5f, 0.5f),
                l(SoundEvents.RAVAGER_ROAR, 1.6f, 0.5f),
                l(SoundEvents.BEACON_AMBIENT, 2.0f, 0.6f)
        ),
        BITE(
                l(SoundEvents.FOX_BITE, 2.0f, 0.5f),
                l(SoundEvents.RAVAGER_ATTACK, 1.4f, 0.7f)
        ),
        CLAW(
                l(SoundEvents.PLAYER_ATTACK_SWEEP, 1.8f, 0.5f),
                l(SoundEvents.RAVAGER_ATTACK, 1.0f, 0.9f)
        ),
        POUNCE(
                l(SoundEvents.WOLF_GROWL, 2.0f, 0.7f),
                l(SoundEvents.PLAYER_ATTACK_SWEEP, 1.5f, 0.4f)
        ),
        /**
         * GENERIC_EXPLODE is a holder rather than a plain SoundEvent, so value() unwraps it for
         * Layer.
         */
        LAND(
                l(SoundEvents.RAVAGER_STEP, 2.5f, 0.5f),
                l(SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 1.6f)
        ),
        TAIL(
                l(SoundEvents.PLAYER_ATTACK_SWEEP, 2.2f, 0.35f),
                l(SoundEvents.RAVAGER_STEP, 1.5f, 0.6f)
        ),
        HURT(
                l(SoundEvents.WOLF_HURT, 2.0f, 0.5f)
        ),
        STEP(
                l(SoundEvents.RAVAGER_STEP, 0.8f, 0.7f)
        ),
        SPARK(
                l(SoundEvents.FIRECHARGE_USE, 0.8f, 1.6f)
        ),
        CHARGE_UP(
                l(SoundEvents.BEACON_ACTIVATE, 2.5f, 0.8f),
                l(SoundEvents.LIGHTNING_BOLT_THUNDER, 2.0f, 1.5f),
                l(SoundEvents.WOLF_HOWL, 2.5f, 0.4f)
        ),
        STOMP(
                l(SoundEvents.LIGHTNING_BOLT_IMPACT, 3.0f, 0.9f),
                l(SoundEvents.RAVAGER_STEP, 2.5f, 0.4f)
        ),
        BOLT(
                l(SoundEvents.LIGHTNING_BOLT_THUNDER, 2.5f, 1.2f),
                l(SoundEvents.LIGHTNING_BOLT_IMPACT, 2.0f, 1.1f)
        ),
        DISCHARGE(
                l(SoundEvents.BEACON_DEACTIVATE, 2.5f, 0.7f),
                l(SoundEvents.RAVAGER_STUNNED, 2.5f, 0.6f),
                l(SoundEvents.LIGHTNING_BOLT_THUNDER, 1.5f, 0.6f)
        ),
        EXHAUSTED(
                l(SoundEvents.RAVAGER_STUNNED, 2.2f, 0.5f),
                l(SoundEvents.WOLF_WHINE, 2.0f, 0.4f)
        ),
        RECOVER(
                l(SoundEvents.WOLF_GROWL, 2.0f, 0.6f),
                l(SoundEvents.WOLF_SHAKE, 1.5f, 0.5f)
        ),
        PART_BREAK(
                l(SoundEvents.BONE_BLOCK_BREAK, 2.5f, 0.5f),
                l(SoundEvents.RAVAGER_HURT, 2.0f, 0.5f)
        ),
        DEATH(
                l(SoundEvents.WOLF_DEATH, 3.5f, 0.4f),
                l(SoundEvents.RAVAGER_DEATH, 2.5f, 0.5f),
                l(SoundEvents.LIGHTNING_BOLT_THUNDER, 1.5f, 0.5f)
        ),
        COLLAPSE(
                l(SoundEvents.RAVAGER_STEP, 3.0f, 0.4f),
                l(SoundEvents.GENERIC_EXPLODE.value(), 1.0f, 1.2f)
        );

        /**
         * Every play() call shares this array, and it is not copied. A cue with no layers would
         * play nothing.
         */
        private final Layer[] layers;

        Cue(Layer... layers) {
            this.layers = layers;
        }
    }

    /** Plays {@code cue} at {@code at}'s body center at default volume and pitch. */
    public static void play(Entity at, Cue cue) {
        // Half the bounding-box height centers the sound on the body. An entity at y=70 with
        // height 2.0 plays from y=71.
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, 1.0f, 1.0f);
    }

    /**
     * Plays {@code cue} at {@code at}'s body center, scaled by {@code
     * volume}/{@code pitch} multipliers
     */
    public static void play(Entity at, Cue cue, float volume, float pitch) {
        // The multipliers scale every layer. The flee cue in SkarnRoamGoal passes pitch 0.8, which
        // turns HURT's 0.5 base pitch into 0.4.
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, volume, pitch);
    }

    /** Plays {@code cue} at an explicit world position, with the given volume/pitch scaling. */
    public static void play(Level level, Vec3 pos, Cue cue, float volume, float pitch) {
        for (Layer layer : cue.layers) {
            // A null player excludes no one, so every player in range hears it. HOSTILE ties these
            // sounds to the hostile-creatures volume setting. A volume above 1 widens server-side
            // range to 16 blocks times the volume, so HOWL's 3.5 layer carries about 56 blocks.
            level.playSound(
                    null,
                    pos.x, pos.y, pos.z,
                    layer.sound,
                    SoundSource.HOSTILE,
                    layer.volume * volume,
                    layer.pitch * pitch
            );
        }
    }
}

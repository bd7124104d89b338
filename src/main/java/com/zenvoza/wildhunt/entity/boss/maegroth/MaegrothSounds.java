package com.zenvoza.wildhunt.entity.boss.maegroth;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Sound-effect helper for Maegroth, in the spirit of {@link
 * com.zenvoza.wildhunt.entity.boss.skarn.SkarnSounds}: each {@link Cue} maps a
 * gameplay moment (growl, snarl, roar, bite, stomp, tail sweep, gust, each
 * breathing stage, crystal call/fall, hurt, death, ...) to one or more layered
 * vanilla sounds, each with a fixed base volume and pitch.
 */
public final class MaegrothSounds {

    /**
     * Holds only static helpers and the cue table, so it is never instantiated.
     */
    private MaegrothSounds() {}

    /**
     * One layered sound: a vanilla {@link SoundEvent} with its own volume and
     * base pitch.
     */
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
         * play() issues the layers in the order listed here, all in one call, so they sound
         * together as one cue.
         */
        GROWL(
                l(SoundEvents.ENDER_DRAGON_GROWL, 2.4f, 0.4f),
                l(SoundEvents.WARDEN_AMBIENT, 1.6f, 0.5f),
                l(SoundEvents.DEEPSLATE_STEP, 1.2f, 0.4f)
        ),
        SNARL(
                l(SoundEvents.RAVAGER_ATTACK, 2.2f, 0.45f),
                l(SoundEvents.ENDER_DRAGON_GROWL, 1.4f, 0.6f)
        ),
        ROAR(
                l(SoundEvents.ENDER_DRAGON_GROWL, 3.5f, 0.32f),
                l(SoundEvents.WARDEN_ROAR, 2.6f, 0.55f),
                l(SoundEvents.AMETHYST_BLOCK_CHIME, 2.0f, 0.4f)
        ),
        BITE(
                l(SoundEvents.PHANTOM_BITE, 2.6f, 0.35f),
                l(SoundEvents.DEEPSLATE_BREAK, 1.8f, 0.5f)
        ),
        /**
         * GENERIC_EXPLODE is a holder rather than a plain SoundEvent, so value() unwraps it for
         * Layer.
         */
        STOMP(
                l(SoundEvents.GENERIC_EXPLODE.value(), 2.2f, 0.9f),
                l(SoundEvents.DEEPSLATE_FALL, 3.0f, 0.3f),
                l(SoundEvents.RAVAGER_STEP, 3.0f, 0.35f)
        ),
        TAIL(
                l(SoundEvents.PLAYER_ATTACK_SWEEP, 2.6f, 0.3f),
                l(SoundEvents.AMETHYST_CLUSTER_BREAK, 2.0f, 0.5f),
                l(SoundEvents.DEEPSLATE_HIT, 2.0f, 0.4f)
        ),
        GUST(
                l(SoundEvents.ENDER_DRAGON_FLAP, 3.0f, 0.45f),
                l(SoundEvents.PHANTOM_FLAP, 2.4f, 0.35f),
                l(SoundEvents.ELYTRA_FLYING, 1.6f, 0.5f)
        ),
        BREATH_CHARGE(
                l(SoundEvents.WARDEN_SONIC_CHARGE, 2.4f, 0.6f),
                l(SoundEvents.AMETHYST_BLOCK_CHIME, 2.2f, 0.5f)
        ),
        BREATH(
                l(SoundEvents.WARDEN_SONIC_BOOM, 2.0f, 0.5f),
                l(SoundEvents.BEACON_AMBIENT, 3.0f, 0.6f),
                l(SoundEvents.AMETHYST_BLOCK_RESONATE, 2.4f, 0.6f)
        ),
        CRYSTAL_CALL(
                l(SoundEvents.AMETHYST_BLOCK_RESONATE, 3.0f, 0.5f),
                l(SoundEvents.WARDEN_HEARTBEAT, 2.4f, 0.7f),
                l(SoundEvents.DEEPSLATE_STEP, 2.0f, 0.3f)
        ),
        CRYSTAL_FALL(
                l(SoundEvents.AMETHYST_CLUSTER_BREAK, 2.4f, 0.6f),
                l(SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 1.4f),
                l(SoundEvents.GLASS_BREAK, 1.6f, 0.5f)
        ),
        HURT(
                l(SoundEvents.RAVAGER_HURT, 2.4f, 0.4f),
                l(SoundEvents.DEEPSLATE_HIT, 1.6f, 0.5f)
        ),
        STEP(
                l(SoundEvents.RAVAGER_STEP, 1.6f, 0.35f),
                l(SoundEvents.DEEPSLATE_STEP, 1.2f, 0.3f)
        ),
        ENRAGE(
                l(SoundEvents.WARDEN_SONIC_BOOM, 2.6f, 0.45f),
                l(SoundEvents.ENDER_DRAGON_GROWL, 3.0f, 0.38f),
                l(SoundEvents.AMETHYST_BLOCK_CHIME, 3.0f, 0.35f),
                l(SoundEvents.DEEPSLATE_BREAK, 2.0f, 0.4f)
        ),
        HEART_CRACK(
                l(SoundEvents.AMETHYST_CLUSTER_BREAK, 3.0f, 0.35f),
                l(SoundEvents.GLASS_BREAK, 2.4f, 0.4f),
                l(SoundEvents.WARDEN_HURT, 2.0f, 0.5f)
        ),
        STAGGER(
                l(SoundEvents.RAVAGER_STUNNED, 2.6f, 0.45f),
                l(SoundEvents.DEEPSLATE_FALL, 2.4f, 0.3f)
        ),
        EXHAUSTED(
                l(SoundEvents.WARDEN_HURT, 2.0f, 0.4f),
                l(SoundEvents.PHANTOM_HURT, 1.6f, 0.35f)
        ),
        RECOVER(
                l(SoundEvents.ENDER_DRAGON_GROWL, 1.8f, 0.6f),
                l(SoundEvents.DEEPSLATE_STEP, 1.6f, 0.5f)
        ),
        PART_BREAK(
                l(SoundEvents.DEEPSLATE_BREAK, 3.0f, 0.4f),
                l(SoundEvents.AMETHYST_CLUSTER_BREAK, 2.4f, 0.5f),
                l(SoundEvents.RAVAGER_HURT, 2.0f, 0.45f)
        ),
        WITHDRAW(
                l(SoundEvents.ENDER_DRAGON_GROWL, 2.0f, 0.42f),
                l(SoundEvents.DEEPSLATE_FALL, 2.2f, 0.3f),
                l(SoundEvents.BEACON_DEACTIVATE, 2.0f, 0.6f)
        ),
        WAKE(
                l(SoundEvents.ENDER_DRAGON_GROWL, 2.4f, 0.5f),
                l(SoundEvents.DEEPSLATE_BREAK, 2.0f, 0.4f),
                l(SoundEvents.BEACON_ACTIVATE, 2.0f, 0.6f)
        ),
        DEATH(
                l(SoundEvents.ENDER_DRAGON_DEATH, 2.0f, 0.6f),
                l(SoundEvents.WARDEN_DEATH, 2.6f, 0.5f),
                l(SoundEvents.AMETHYST_BLOCK_CHIME, 3.0f, 0.3f)
        ),
        COLLAPSE(
                l(SoundEvents.DEEPSLATE_FALL, 3.0f, 0.25f),
                l(SoundEvents.GENERIC_EXPLODE.value(), 1.6f, 0.8f),
                l(SoundEvents.RAVAGER_STEP, 3.0f, 0.3f)
        );

        /**
         * Every play() call shares this array. It is never copied or changed after construction,
         * and a cue built with no layers would play nothing.
         */
        private final Layer[] layers;

        Cue(Layer... layers) {
            this.layers = layers;
        }
    }

    /** Plays {@code cue} at {@code at}'s body center at default volume and pitch. */
    public static void play(Entity at, Cue cue) {
        // Half the bounding-box height lifts the source to mid-body. An entity standing at y=64
        // with height 3.0 plays from y=65.5.
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, 1.0f, 1.0f);
    }

    /**
     * Plays {@code cue} at {@code at}'s body center, scaled by {@code
     * volume}/{@code pitch} multipliers.
     */
    public static void play(Entity at, Cue cue, float volume, float pitch) {
        // Same centering as above. The multipliers apply to every layer of the cue.
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, volume, pitch);
    }

    /** Plays {@code cue} at an explicit world position, with the given volume/pitch scaling. */
    public static void play(Level level, Vec3 pos, Cue cue, float volume, float pitch) {
        // Each layer becomes its own playSound call, so a three-layer cue sends three sounds.
        for (Layer layer : cue.layers) {
            // A null player excludes no one, so every player in range hears it. Final values are
            // the layer base times the multiplier: ROAR's 3.5-volume layer at volume 0.5 plays at
            // 1.75, and its 0.32 pitch at pitch 1.5 plays at 0.48. On the server, a volume above 1
            // widens the audible range to 16 blocks times the volume, so 3.5 carries about 56
            // blocks.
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

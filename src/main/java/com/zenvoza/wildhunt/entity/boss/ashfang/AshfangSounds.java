/*
 * Plays the Ashfang boss's named cues, which are built from registered mod sounds. The entity
 * overloads aim the sound at the middle of the body and pass it to the level overload, which
 * multiplies each layer's own volume and pitch by the caller's factors. Each layer keeps a
 * registry holder rather than a sound, so the enum can be built before registration finishes, but
 * a cue may only be played after the sounds are registered.
 */
package com.zenvoza.wildhunt.entity.boss.ashfang;

import com.zenvoza.wildhunt.registry.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The Ashfang's sound cues. Each {@link Cue} stacks several {@link ModSounds} layers, each with its
 * own volume and pitch, and {@link #play} sends them all as hostile sounds at one position.
 */
public final class AshfangSounds {
    private AshfangSounds() {
    }

    /**
     * One part of a cue. Its volume and pitch are base values that the caller's factors multiply
     * but never replace.
     */
    private record Layer(DeferredHolder<SoundEvent, SoundEvent> sound, float volume, float pitch) {
    }

    /**
     * Short factory that keeps the cue table below readable; it only builds the record.
     */
    private static Layer l(DeferredHolder<SoundEvent, SoundEvent> sound, float volume, float pitch) {
        return new Layer(sound, volume, pitch);
    }

    /**
     * All layers of a cue start in the same call, so they overlap. The listed order only sets the
     * order of the playSound calls. One sound, such as ASHFANG_RUMBLE, is reused across cues at
     * different volumes and pitches.
     */
    public enum Cue {
        ROAR(l(ModSounds.ASHFANG_ROAR_VOICE, 3.5F, 1.0F), l(ModSounds.ASHFANG_RASP, 2.5F, 0.9F),
                l(ModSounds.ASHFANG_RUMBLE, 3.0F, 0.8F)),
        ROAR_TAIL(l(ModSounds.ASHFANG_ROAR_TAIL, 2.5F, 1.0F), l(ModSounds.ASHFANG_RUMBLE, 2.0F, 0.6F)),
        SNARL(l(ModSounds.ASHFANG_SNARL, 1.6F, 1.0F), l(ModSounds.ASHFANG_RASP, 0.7F, 1.3F)),
        BITE(l(ModSounds.ASHFANG_BITE, 1.8F, 1.0F), l(ModSounds.ASHFANG_IMPACT, 1.2F, 0.9F)),
        TAIL_WINDUP(l(ModSounds.ASHFANG_SNARL, 0.9F, 0.8F), l(ModSounds.ASHFANG_CRACKLE, 0.8F, 0.7F)),
        TAIL_SWING(l(ModSounds.ASHFANG_WHOOSH, 2.2F, 0.7F), l(ModSounds.ASHFANG_RUMBLE, 1.2F, 1.1F)),
        TAIL_HIT(l(ModSounds.ASHFANG_IMPACT, 2.0F, 0.6F), l(ModSounds.ASHFANG_THUD, 1.5F, 0.9F)),
        BREATH_CHARGE(l(ModSounds.ASHFANG_HISS, 2.2F, 1.0F), l(ModSounds.ASHFANG_CRACKLE, 1.4F, 0.9F)),
        BREATH_START(l(ModSounds.ASHFANG_BREATH_START, 2.5F, 1.0F), l(ModSounds.ASHFANG_RUMBLE, 2.0F, 1.0F),
                l(ModSounds.ASHFANG_RASP, 1.2F, 0.8F)),
        BREATH_LOOP(l(ModSounds.ASHFANG_BREATH_LOOP, 2.2F, 1.0F), l(ModSounds.ASHFANG_CRACKLE, 0.9F, 1.0F)),
        /** Fireball charge — quieter than the breath charge. */
        FIREBALL_CHARGE(l(ModSounds.ASHFANG_CHARGE, 1.6F, 1.0F), l(ModSounds.ASHFANG_CRACKLE, 1.0F, 1.2F)),
        FIREBALL_SHOOT(l(ModSounds.ASHFANG_SHOOT, 2.2F, 1.0F), l(ModSounds.ASHFANG_WHOOSH, 1.5F, 0.6F)),
        TAKEOFF(l(ModSounds.ASHFANG_FLAP, 2.5F, 0.8F), l(ModSounds.ASHFANG_WHOOSH, 2.0F, 0.5F),
                l(ModSounds.ASHFANG_RUMBLE, 1.5F, 1.2F)),
        FLAP(l(ModSounds.ASHFANG_FLAP, 2.0F, 1.0F), l(ModSounds.ASHFANG_WHOOSH, 0.8F, 0.8F)),
        DIVE(l(ModSounds.ASHFANG_DIVE, 2.5F, 1.0F), l(ModSounds.ASHFANG_RASP, 1.5F, 1.1F)),
        SLAM(l(ModSounds.ASHFANG_SLAM, 3.5F, 1.0F), l(ModSounds.ASHFANG_THUD, 3.5F, 0.7F),
                l(ModSounds.ASHFANG_RUMBLE, 3.0F, 0.7F)),
        STEP(l(ModSounds.ASHFANG_STEP, 0.9F, 1.0F), l(ModSounds.ASHFANG_THUD, 0.5F, 1.3F)),
        EXHAUSTED(l(ModSounds.ASHFANG_EXHAUSTED, 2.2F, 1.0F), l(ModSounds.ASHFANG_THUD, 2.0F, 0.8F),
                l(ModSounds.ASHFANG_RUMBLE, 1.5F, 0.7F)),
        RECOVER(l(ModSounds.ASHFANG_GROWL, 2.0F, 1.1F), l(ModSounds.ASHFANG_RASP, 1.0F, 1.2F)),
        ENRAGE(l(ModSounds.ASHFANG_ENRAGE, 3.0F, 1.0F), l(ModSounds.ASHFANG_CRACKLE, 2.5F, 0.8F),
                l(ModSounds.ASHFANG_RUMBLE, 3.0F, 0.6F)),
        TAIL_BREAK(l(ModSounds.ASHFANG_TAIL_BREAK, 2.5F, 1.0F), l(ModSounds.ASHFANG_CRACK, 2.0F, 1.0F),
                l(ModSounds.ASHFANG_CRACKLE, 1.5F, 1.0F)),
        TAIL_CRACK(l(ModSounds.ASHFANG_CRACK, 1.4F, 1.2F), l(ModSounds.ASHFANG_CRACKLE, 0.8F, 1.3F)),
        DEATH(l(ModSounds.ASHFANG_DEATH, 3.5F, 1.0F), l(ModSounds.ASHFANG_RASP, 2.5F, 0.7F),
                l(ModSounds.ASHFANG_RUMBLE, 3.0F, 0.5F)),
        COLLAPSE(l(ModSounds.ASHFANG_THUD, 3.5F, 0.6F), l(ModSounds.ASHFANG_CRACKLE, 2.0F, 0.7F)),
        /**
         * A cue can hold a single layer, and then play issues just one sound.
         */
        HEAD_HIT(l(ModSounds.ASHFANG_CRACK, 0.8F, 1.4F));

        /**
         * Holds the varargs array as given. Nothing writes it after construction, and play reads
         * it on every call.
         */
        private final Layer[] layers;

        Cue(Layer... layers) {
            this.layers = layers;
        }
    }

    /**
     * Plays half the bounding-box height above the feet: a body 2 blocks tall standing at y=64 is
     * heard from y=65. The base volumes and pitches are used unchanged.
     */
    public static void play(Entity at, Cue cue) {
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, 1.0F, 1.0F);
    }

    /**
     * Uses the same mid-body position with both factors applied to every layer. For example, ROAR
     * at volume 0.5 and pitch 1.2 gives volumes 1.75, 1.25 and 1.5, and pitches 1.2, 1.08 and
     * 0.96.
     */
    public static void play(Entity at, Cue cue, float volume, float pitch) {
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, volume, pitch);
    }

    public static void play(Level level, Vec3 pos, Cue cue, float volume, float pitch) {
        for (Layer layer : cue.layers) {
            // get() resolves the registered sound on every call. The null player means no nearby
            // player is left out, and HOSTILE ties the loudness to the hostile-creature volume
            // slider.
            level.playSound(null, pos.x, pos.y, pos.z, layer.sound.get(), SoundSource.HOSTILE,
                    layer.volume * volume, layer.pitch * pitch);
        }
    }
}

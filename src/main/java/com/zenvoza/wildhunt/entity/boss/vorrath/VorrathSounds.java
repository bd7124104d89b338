/*
 * Turns a named cue into several vanilla sounds fired together at one spot. Each Cue constant
 * holds a fixed list of layers, each with a sound event and its own base volume and pitch. The two
 * entity overloads work out a mid-body position and pass on to the level overload. That overload
 * multiplies each layer's base values by the caller's volume and pitch and issues one playSound
 * per layer. Scaling and category rules therefore live in one method.
 */
package com.zenvoza.wildhunt.entity.boss.vorrath;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Layered sound cues for Vorrath. They play straight from the level (hostile source) rather
 * than as entity sounds.
 */
public final class VorrathSounds {
    private VorrathSounds() {}

    /** One stacked layer of a cue: which sound, and the volume/pitch it lands at. */
    private record Layer(SoundEvent sound, float volume, float pitch) {}

    /** Short layer literal for the cue table below. */
    private static Layer l(SoundEvent sound, float volume, float pitch) {
        // Layer takes a plain SoundEvent, so holder-typed constants such as GENERIC_EXPLODE are
        // unwrapped with value() in the table.
        return new Layer(sound, volume, pitch);
    }

    /** Each cue plays all of its layers at once. */
    public enum Cue {
        /**
         * Every constant is built with at least one layer, so play always emits something. Layers
         * fire in table order on the same tick.
         */
        GROWL(l(SoundEvents.ENDER_DRAGON_GROWL, 1.6f, 0.55f),
                l(SoundEvents.RAVAGER_AMBIENT, 1.2f, 0.5f)),
        SNARL(l(SoundEvents.RAVAGER_ATTACK, 1.8f, 0.6f),
                l(SoundEvents.PHANTOM_BITE, 1.4f, 0.5f)),
        ROAR(l(SoundEvents.ENDER_DRAGON_GROWL, 2.8f, 0.4f),
                l(SoundEvents.WARDEN_ROAR, 1.8f, 0.7f),
                l(SoundEvents.CHAIN_BREAK, 2.0f, 0.5f)),
        BITE(l(SoundEvents.PHANTOM_BITE, 2.2f, 0.45f),
                l(SoundEvents.RAVAGER_ATTACK, 1.4f, 0.7f)),
        RATTLE(l(SoundEvents.CHAIN_STEP, 2.0f, 0.6f),
                l(SoundEvents.CHAIN_HIT, 1.4f, 0.5f)),
        WHIP(l(SoundEvents.PLAYER_ATTACK_SWEEP, 2.2f, 0.4f),
                l(SoundEvents.CHAIN_BREAK, 1.8f, 0.7f),
                l(SoundEvents.CHAIN_HIT, 1.6f, 0.4f)),
        SLAM(l(SoundEvents.GENERIC_EXPLODE.value(), 1.6f, 1.3f),
                l(SoundEvents.ANVIL_LAND, 2.0f, 0.4f),
                l(SoundEvents.CHAIN_FALL, 2.0f, 0.5f)),
        STOMP(l(SoundEvents.RAVAGER_STEP, 2.6f, 0.4f),
                l(SoundEvents.GENERIC_EXPLODE.value(), 1.0f, 1.6f)),
        TAIL(l(SoundEvents.PLAYER_ATTACK_SWEEP, 2.2f, 0.35f),
                l(SoundEvents.RAVAGER_STEP, 1.5f, 0.6f)),
        FLAP(l(SoundEvents.ENDER_DRAGON_FLAP, 2.0f, 0.6f),
                l(SoundEvents.PHANTOM_FLAP, 1.6f, 0.4f)),
        DIVE(l(SoundEvents.PHANTOM_SWOOP, 2.4f, 0.5f),
                l(SoundEvents.ENDER_DRAGON_FLAP, 1.6f, 0.5f),
                l(SoundEvents.CHAIN_BREAK, 1.4f, 0.6f)),
        DRAIN(l(SoundEvents.WARDEN_HEARTBEAT, 1.6f, 1.1f),
                l(SoundEvents.PLAYER_HURT_DROWN, 0.8f, 0.6f)),
        HURT(l(SoundEvents.RAVAGER_HURT, 2.0f, 0.5f),
                l(SoundEvents.CHAIN_HIT, 1.0f, 0.6f)),
        /**
         * STEP is the only single-layer cue.
         */
        STEP(l(SoundEvents.RAVAGER_STEP, 0.9f, 0.6f)),
        VIGOR_UP(l(SoundEvents.WARDEN_SONIC_BOOM, 1.4f, 0.6f),
                l(SoundEvents.ENDER_DRAGON_GROWL, 2.4f, 0.45f),
                l(SoundEvents.CHAIN_BREAK, 2.4f, 0.4f)),
        LOSE_GRIP(l(SoundEvents.CHAIN_BREAK, 2.6f, 0.6f),
                l(SoundEvents.RAVAGER_STUNNED, 2.4f, 0.6f),
                l(SoundEvents.ANVIL_LAND, 1.4f, 0.5f)),
        EXHAUSTED(l(SoundEvents.RAVAGER_STUNNED, 2.2f, 0.5f),
                l(SoundEvents.PHANTOM_HURT, 1.6f, 0.4f)),
        RECOVER(l(SoundEvents.ENDER_DRAGON_GROWL, 1.4f, 0.7f),
                l(SoundEvents.CHAIN_STEP, 1.6f, 0.7f)),
        PART_BREAK(l(SoundEvents.BONE_BLOCK_BREAK, 2.5f, 0.5f),
                l(SoundEvents.CHAIN_BREAK, 2.0f, 0.5f),
                l(SoundEvents.RAVAGER_HURT, 1.8f, 0.5f)),
        DEATH(l(SoundEvents.RAVAGER_DEATH, 3.0f, 0.45f),
                l(SoundEvents.WARDEN_DEATH, 2.0f, 0.6f),
                l(SoundEvents.CHAIN_BREAK, 2.0f, 0.4f)),
        COLLAPSE(l(SoundEvents.RAVAGER_STEP, 3.0f, 0.4f),
                l(SoundEvents.CHAIN_FALL, 2.5f, 0.4f),
                l(SoundEvents.GENERIC_EXPLODE.value(), 1.0f, 1.2f));

        /**
         * Holds the varargs array built once when the enum initialises. play reads it directly on
         * every call.
         */
        private final Layer[] layers;

        Cue(Layer... layers) {
            this.layers = layers;
        }
    }

    /** Plays a full cue from the entity's mid-body. */
    public static void play(Entity at, Cue cue) {
        // Entity position is at the feet, so half the bounding-box height is added. A 4-block-tall
        // entity standing at y=64 is heard from y=66.
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, 1f, 1f);
    }

    /** Full cue at an entity, with a caller-nudged volume/pitch on every layer. */
    public static void play(Entity at, Cue cue, float volume, float pitch) {
        // The multipliers scale every layer alike. With HURT at volume 1 and pitch 0.8, the
        // ravager layer plays at volume 2.0 and pitch 0.4, and the chain layer at volume 1.0 and
        // pitch 0.48.
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, volume, pitch);
    }

    /** Full cue from a point, with a caller-nudged volume/pitch on every layer. */
    public static void play(Level level, Vec3 pos, Cue cue, float volume, float pitch) {
        for (Layer layer : cue.layers) {
            // Passing null as the player means no listener is left out of the server's broadcast.
            // Each layer is a separate sound, so a three-layer cue sends three sound packets.
            level.playSound(null, pos.x, pos.y, pos.z, layer.sound,
                    SoundSource.HOSTILE, layer.volume * volume, layer.pitch * pitch);
        }
    }
}

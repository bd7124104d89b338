/*
 * Combines vanilla sounds, mostly at low pitch, into named cues for the Kharzul boss and plays all
 * layers of a cue together. Entity callers are heard from the middle of the body's bounding box.
 * The level overload does the work, multiplying each layer by the caller's volume and pitch
 * factors. Each layer holds the SoundEvent itself, so nothing is looked up at play time.
 */
package com.zenvoza.wildhunt.entity.boss.kharzul;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Kharzul's sound cues. Each {@link Cue} stacks several stock sounds, each with its own volume and
 * pitch, and {@link #play} sends them all as hostile sounds at one position.
 */
public final class KharzulSounds {
    private KharzulSounds() {
    }

    /**
     * Base volume and pitch of one sound within a cue; play multiplies both by the caller's
     * factors.
     */
    private record Layer(SoundEvent sound, float volume, float pitch) {
    }

    private static Layer l(SoundEvent sound, float volume, float pitch) {
        return new Layer(sound, volume, pitch);
    }

    /**
     * All layers of a cue start on the same tick and overlap. The roam goal, for instance, plays
     * HURT as a retreat cry with pitch factor 0.8, which lowers its layers to 0.48 and 0.4.
     */
    public enum Cue {
        GROWL(l(SoundEvents.WOLF_GROWL, 1.8F, 0.45F), l(SoundEvents.RAVAGER_AMBIENT, 1.0F, 0.55F)),
        SNARL(l(SoundEvents.WOLF_GROWL, 2.0F, 0.6F), l(SoundEvents.RAVAGER_ATTACK, 1.4F, 0.7F)),
        ROAR(l(SoundEvents.RAVAGER_ROAR, 2.6F, 0.5F), l(SoundEvents.WARDEN_ROAR, 1.6F, 0.8F),
            l(SoundEvents.WITHER_SKELETON_AMBIENT, 1.8F, 0.4F)),
        BITE(l(SoundEvents.PHANTOM_BITE, 2.0F, 0.5F), l(SoundEvents.WOLF_GROWL, 1.2F, 0.8F)),
        CLAW(l(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.6F), l(SoundEvents.RAVAGER_ATTACK, 1.0F, 0.9F)),
        RATTLE(l(SoundEvents.SKELETON_AMBIENT, 1.6F, 0.4F), l(SoundEvents.BONE_BLOCK_STEP, 1.4F, 0.5F)),
        LEAP(l(SoundEvents.RAVAGER_STEP, 2.0F, 0.6F), l(SoundEvents.WOLF_GROWL, 1.4F, 0.5F)),
        /**
         * GENERIC_EXPLODE is a holder, so value() unwraps the SoundEvent once when the enum is
         * built. SOUL_ESCAPE below is handled the same way.
         */
        LAND(l(SoundEvents.GENERIC_EXPLODE.value(), 1.2F, 1.4F), l(SoundEvents.RAVAGER_STEP, 2.6F, 0.4F)),
        SHARD(l(SoundEvents.BONE_BLOCK_BREAK, 2.0F, 0.6F), l(SoundEvents.PLAYER_ATTACK_SWEEP, 1.6F, 0.5F)),
        SHARD_BURST(l(SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.7F),
            l(SoundEvents.BONE_BLOCK_BREAK, 1.6F, 0.7F), l(SoundEvents.AMETHYST_BLOCK_BREAK, 1.2F, 0.5F)),
        SPIN(l(SoundEvents.PLAYER_ATTACK_SWEEP, 2.2F, 0.4F), l(SoundEvents.BONE_BLOCK_STEP, 1.6F, 0.6F)),
        SLASH(l(SoundEvents.PLAYER_ATTACK_SWEEP, 2.4F, 0.35F), l(SoundEvents.ANVIL_LAND, 1.0F, 1.6F),
            l(SoundEvents.BONE_BLOCK_HIT, 1.6F, 0.5F)),
        SLAM(l(SoundEvents.GENERIC_EXPLODE.value(), 1.6F, 1.2F), l(SoundEvents.ANVIL_LAND, 2.0F, 0.5F),
            l(SoundEvents.BONE_BLOCK_BREAK, 2.0F, 0.4F)),
        MARK(l(SoundEvents.WITHER_SKELETON_HURT, 1.2F, 0.5F), l(SoundEvents.SOUL_ESCAPE.value(), 2.0F, 0.6F)),
        HURT(l(SoundEvents.RAVAGER_HURT, 1.8F, 0.6F), l(SoundEvents.WOLF_HURT, 1.2F, 0.5F)),
        /**
         * Single-layer cue, so each step issues just one sound.
         */
        STEP(l(SoundEvents.RAVAGER_STEP, 0.8F, 0.7F)),
        ASCEND(l(SoundEvents.WARDEN_SONIC_BOOM, 1.4F, 0.5F), l(SoundEvents.RAVAGER_ROAR, 2.4F, 0.45F),
            l(SoundEvents.BONE_BLOCK_BREAK, 2.6F, 0.4F)),
        TOPPLE(l(SoundEvents.RAVAGER_STUNNED, 2.4F, 0.6F), l(SoundEvents.BONE_BLOCK_FALL, 2.0F, 0.5F),
            l(SoundEvents.ANVIL_LAND, 1.2F, 0.6F)),
        EXHAUSTED(l(SoundEvents.RAVAGER_STUNNED, 2.0F, 0.5F), l(SoundEvents.WOLF_WHINE, 1.6F, 0.4F)),
        RECOVER(l(SoundEvents.WOLF_GROWL, 1.4F, 0.6F), l(SoundEvents.BONE_BLOCK_STEP, 1.6F, 0.7F)),
        PART_BREAK(l(SoundEvents.BONE_BLOCK_BREAK, 2.5F, 0.5F), l(SoundEvents.SKELETON_DEATH, 1.6F, 0.5F),
            l(SoundEvents.RAVAGER_HURT, 1.6F, 0.5F)),
        DEATH(l(SoundEvents.RAVAGER_DEATH, 3.0F, 0.5F), l(SoundEvents.WOLF_DEATH, 2.0F, 0.4F),
            l(SoundEvents.SKELETON_DEATH, 2.0F, 0.4F)),
        COLLAPSE(l(SoundEvents.RAVAGER_STEP, 3.0F, 0.4F), l(SoundEvents.BONE_BLOCK_FALL, 2.5F, 0.4F),
            l(SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 1.2F));

        /**
         * Set once from the varargs array and only read by play.
         */
        private final Layer[] layers;

        Cue(Layer... layers) {
            this.layers = layers;
        }
    }

    /**
     * Centres the sound on the entity: with a bounding box 3 blocks tall at y=64, the sound comes
     * from y=65.5, at base volume and pitch.
     */
    public static void play(Entity at, Cue cue) {
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, 1.0F, 1.0F);
    }

    public static void play(Entity at, Cue cue, float volume, float pitch) {
        play(at.level(), at.position().add(0, at.getBbHeight() * 0.5, 0), cue, volume, pitch);
    }

    /**
     * Issues one playSound per layer at the same point. A null player excludes no one nearby, and
     * SoundSource.HOSTILE puts the cue under the hostile-creature volume slider.
     */
    public static void play(Level level, Vec3 pos, Cue cue, float volume, float pitch) {
        for (Layer layer : cue.layers) {
            level.playSound(null, pos.x, pos.y, pos.z, layer.sound, SoundSource.HOSTILE,
                layer.volume * volume, layer.pitch * pitch);
        }
    }
}

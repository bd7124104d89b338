package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/**
 * Renders Ashfang. Broken tail and horns are hidden, and a hit-flinch jitter is
 * added on top of the animated pose for the neck, head, jaw and tail.
 *
 * <p>Texture swaps to {@code ashfang_enraged.png} while
 * {@link AshfangEntity#isEnraged()} and falls back to the default texture from
 * {@link DefaultedEntityGeoModel#getTextureResource} otherwise.
 */
public class AshfangGeoModel extends DefaultedEntityGeoModel<AshfangEntity> {

    private static final ResourceLocation TEXTURE_ENRAGED =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/ashfang_enraged.png");

    /** Passed to the parent model; head turning is off. */
    private static final boolean HEAD_TRACKING = false;
    /** Yaw limit in degrees (currently unused). */
    private static final float MAX_YAW = 25f;

    /** Per-bone flinch bookkeeping so the previous frame's delta can be undone:
     *  {@code [preX, deltaX, preY, deltaY, preZ, deltaZ]}. */
    private final Map<String, float[]> flinchApplied = new HashMap<>();

    public AshfangGeoModel() {
        super(
                ResourceLocation.fromNamespaceAndPath("wildhunt", "ashfang"),
                HEAD_TRACKING
        );
    }

    @Override
    public ResourceLocation getTextureResource(AshfangEntity animatable) {
        // Checked on every render, so the texture follows the enraged flag as soon as it changes.
        return animatable.isEnraged() ? TEXTURE_ENRAGED : super.getTextureResource(animatable);
    }

    @Override
    public void setCustomAnimations(AshfangEntity animatable, long instanceId,
                                    AnimationState<AshfangEntity> animationState) {
        // The parent runs first so the flinch deltas below add onto the animated pose instead of
        // being overwritten.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Broken parts vanish live off the entity flags.
        getBone("tail4").ifPresent(b -> b.setHidden(animatable.isTailBroken()));
        // Re-evaluated every frame, so a bone reappears whenever its broken flag is false.
        getBone("horns").ifPresent(b -> b.setHidden(animatable.isHornBroken()));

        // Hit-feedback flinch off the entity's flinch values, applied after the
        // animation has set the bone poses so it adds on top. Squared factor =
        // sharp snap-in, smooth settle-out.
        float partial = animationState.getPartialTick();
        // Ticks plus the partial tick, so the sine moves smoothly between ticks.
        float t = animatable.tickCount + partial;

        float headFlinch = animatable.getHeadFlinch(partial);
        // Squaring the flinch value: 0.5 gives 0.25, so shake peaks at 0.04 rad and nudge at 0.025
        // rad.
        float hs = headFlinch * headFlinch;
        float shake = Mth.sin(t * 2.6f) * 0.16f * hs;     // strongest up the head
        float nudge = 0.1f * hs;                           // small constant recoil (rad)
        flinch("neck2", nudge * 0.5f, 0f, 0f);
        flinch("neck3", nudge, shake * 0.5f, 0f);
        flinch("head", 0f, shake, shake * 0.6f);
        // The jaw gets 2.5 times the neck3 recoil: 0.25 rad at full flinch.
        flinch("jaw", 0.25f * hs, 0f, 0f);                 // the recoil jolt opens the maw briefly

        float tailFlinch = animatable.getTailFlinch(partial);
        float ts = tailFlinch * tailFlinch;
        float tailShake = Mth.sin(t * 2.2f) * 0.2f * ts;
        flinch("tail2", 0f, tailShake * 0.4f, 0f);
        flinch("tail3", 0f, tailShake * 0.8f, 0f);
        // tail4 still gets a delta while hidden. It costs nothing visible but keeps its
        // bookkeeping current.
        flinch("tail4", 0f, tailShake, 0f);
    }

    /** Adds a small rotation delta to a bone for the flinch jitter. The previous
     *  frame's delta is undone first (only when nothing else has written that
     *  axis since), then the new delta is applied and re-recorded. */
    private void flinch(String boneName, float dx, float dy, float dz) {
        getBone(boneName).ifPresent(b -> {
            // A new entry is all zeros, so on the first call the check compares the rotation
            // against 0.
            float[] m = flinchApplied.computeIfAbsent(boneName, k -> new float[6]);
            // These are the rotations after the animation has run this frame.
            float rx = b.getRotX(), ry = b.getRotY(), rz = b.getRotZ();
            // Undo our last delta if the bone still carries it (else keep the base
            // value — something else wrote this bone this frame).
            float bx = Math.abs(rx - (m[0] + m[1])) < 1e-4f ? m[0] : rx;
            float by = Math.abs(ry - (m[2] + m[3])) < 1e-4f ? m[2] : ry;
            float bz = Math.abs(rz - (m[4] + m[5])) < 1e-4f ? m[4] : rz;
            // Example: base 0.30 and new delta 0.05 set 0.35. Next frame, if the bone still reads
            // 0.35, base 0.30 is restored. If the animation wrote 0.32, that becomes the base.
            b.setRotX(bx + dx);
            b.setRotY(by + dy);
            b.setRotZ(bz + dz);
            // Base and delta are stored for the next frame's match check, which uses a tolerance
            // of 1e-4 rad.
            m[0] = bx; m[1] = dx;
            m[2] = by; m[3] = dy;
            m[4] = bz; m[5] = dz;
        });
    }

    private static void applyNeckYaw(float factor, GeoBone neck) {
        neck.setRotY(neck.getRotY() + factor);
    }
}

package com.zenvoza.wildhunt.mixin.client;

import com.zenvoza.wildhunt.client.cinematic.CinematicController;
import com.zenvoza.wildhunt.client.cinematic.CutsceneController;
import com.zenvoza.wildhunt.client.cinematic.DialogueCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives the camera from the active cinematic, cutscene or dialogue camera (see
 * {@link CinematicController} / {@link CutsceneController} / {@link DialogueCamera}).
 * Injects at the end of {@link Camera#setup} so both the position and the
 * rotation are overridden. When none of them supplies a pose this is a no-op.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow protected abstract void setPosition(double x, double y, double z);
    @Shadow protected abstract void setRotation(float yRot, float xRot);

    /**
     * Runs after vanilla setup has placed and rotated the camera, so these values replace the
     * vanilla pose rather than being adjusted by it.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void wildhunt$cinematicCamera(BlockGetter level, Entity entity,
                                          boolean detached, boolean mirrored,
                                          float partialTick, CallbackInfo ci) {
        // Checked in order: cinematic, then scripted cutscene, then dialogue close-up.
        double[] pose = CinematicController.cameraPose(partialTick);
        // The first source that returns a pose wins. Later sources are not consulted while an
        // earlier one is active.
        if (pose == null) pose = CutsceneController.cameraPose(partialTick);
        if (pose == null) pose = DialogueCamera.cameraPose(partialTick);
        if (pose == null) return;
        // The pose array is laid out as x, y, z, yaw, pitch and must hold at least five values.
        setRotation((float) pose[3], (float) pose[4]);       // yaw, pitch
        setPosition(pose[0], pose[1], pose[2]);
    }
}

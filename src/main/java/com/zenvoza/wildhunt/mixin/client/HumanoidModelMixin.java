/*
 * Overrides the humanoid third-person pose at the end of setupAnim when the main hand holds one of
 * seven weapon item types. For each call it first decides whether a weapon pose applies. If none
 * applies, it undoes an earlier weapon pose once, tracked by a per-model flag. If one does apply,
 * it steps aside while a player animation plays; otherwise it sends the replicated weapon state
 * and the current partial tick to the animator for the weapon type. The flag is what links one
 * call to the next.
 */
package com.zenvoza.wildhunt.mixin.client;

import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.client.anim.PlayerAnims;
import com.zenvoza.wildhunt.client.combat.BowgunAnimator;
import com.zenvoza.wildhunt.client.combat.DualBladesAnimator;
import com.zenvoza.wildhunt.client.combat.GreatSwordAnimator;
import com.zenvoza.wildhunt.client.combat.HunterBowAnimator;
import com.zenvoza.wildhunt.client.combat.HuntingHornAnimator;
import com.zenvoza.wildhunt.client.combat.InsectGlaiveAnimator;
import com.zenvoza.wildhunt.client.combat.LongSwordAnimator;
import com.zenvoza.wildhunt.combat.WeaponState;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.LongSwordItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Third-person weapon posing. When the main hand holds one of the mod's
 * weapons (and the entity isn't crouching), the matching animator poses the
 * model from the replicated weapon state; otherwise the default pose is
 * restored once.
 */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin<T extends LivingEntity> {

    /**
     * This is true after a call that handed posing to an animator. It lets the reset block run
     * only on the first call after a weapon pose ends, not on every call.
     */
    @Unique private boolean wildhunt$posed;

    /**
     * The hook runs at TAIL, so the vanilla pose has already been computed and the animators write
     * over it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void wildhunt$dualBladesPose(T entity, float limbSwing, float limbSwingAmount,
                                         float ageInTicks, float netHeadYaw, float headPitch,
                                         CallbackInfo ci) {
        // The mixin class is not a HumanoidModel at compile time, so it is cast through Object to
        // reach the model parts.
        HumanoidModel<?> self = (HumanoidModel<?>) (Object) this;

        Item held = entity.getMainHandItem().getItem();
        boolean greatSword = held instanceof GreatSwordItem;
        boolean bowgun = held instanceof BowgunItem;
        boolean glaive = held instanceof InsectGlaiveItem;
        boolean longSword = held instanceof LongSwordItem;
        boolean bow = held instanceof HunterBowItem;
        boolean hhorn = held instanceof HuntingHornItem;
        // DualBladesItem gets no flag of its own. When it is held, every other flag is false and
        // the chain below falls through to the final else.
        boolean poseWeapon = held instanceof DualBladesItem
                || greatSword || bowgun || glaive || longSword || bow || hhorn;
        // Crouching counts as "no weapon", so sneaking drops back to the vanilla pose.
        if (!poseWeapon || entity.isCrouching()) {
            if (wildhunt$posed) {
                // restore the default pose once and stay out of the way
                self.rightLeg.x = -1.9F;
                self.leftLeg.x = 1.9F;
                self.body.z = 0F; self.body.x = 0F;
                self.head.z = 0F; self.head.x = 0F;
                // The hat is re-synced so it follows the head that was just reset.
                self.hat.copyFrom(self.head);
                wildhunt$posed = false;
            }
            return;
        }

        // Leave the model alone while a player animation is playing.
        if (PlayerAnims.isPlaying(entity)) return;

        // The flag is set before posing, so the next non-weapon call will restore defaults. When
        // the animation check above returns, the flag is left as it was.
        wildhunt$posed = true;
        // The weapon state is looked up by entity id.
        WeaponState s = ClientWeaponState.get(entity.getId());
        // The partial tick is read from the client timer here; it is not a parameter of setupAnim.
        float partial = Minecraft.getInstance()
                .getTimer().getGameTimeDeltaPartialTick(true);
        // The first matching branch wins, in order: horn, bow, long sword, glaive, bowgun, great
        // sword, and dual blades as the fallback.
        if (hhorn) {
            HuntingHornAnimator.poseThirdPerson(
                    self, s, partial, ageInTicks, limbSwing, limbSwingAmount);
        } else if (bow) {
            HunterBowAnimator.poseThirdPerson(
                    self, s, partial, ageInTicks, limbSwing, limbSwingAmount);
        } else if (longSword) {
            LongSwordAnimator.poseThirdPerson(
                    self, s, partial, ageInTicks, limbSwing, limbSwingAmount);
        } else if (glaive) {
            InsectGlaiveAnimator.poseThirdPerson(
                    self, s, partial, ageInTicks, limbSwing, limbSwingAmount);
        } else if (bowgun) {
            BowgunAnimator.poseThirdPerson(
                    self, s, partial, ageInTicks, limbSwing, limbSwingAmount);
        } else if (greatSword) {
            GreatSwordAnimator.poseThirdPerson(
                    self, s, partial, ageInTicks, limbSwing, limbSwingAmount);
        } else {
            DualBladesAnimator.poseThirdPerson(
                    self, s, partial, ageInTicks, limbSwing, limbSwingAmount);
        }
    }
}

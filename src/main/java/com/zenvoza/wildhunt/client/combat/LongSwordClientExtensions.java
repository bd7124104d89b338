/*
 * Positions the held longsword in the first-person hand pass. It looks up the player's weapon
 * state by entity id and passes it to LongSwordAnimator.transformFirstPerson, along with the
 * partial tick and equip progress, and with tickCount plus the partial tick as the smooth
 * idle-sway clock.
 */
package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Places the held longsword for the current strike moment in the
 * first-person hand pass.
 */
public final class LongSwordClientExtensions implements IClientItemExtensions {

    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final LongSwordClientExtensions INSTANCE = new LongSwordClientExtensions();

    private LongSwordClientExtensions() {}

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack itemInHand, float partialTicks, float equipProcess,
                                           float swingProcess) {
        // Strike step, tick and blend ages come from the client-side state keyed by entity id.
        WeaponState state = ClientWeaponState.get(player.getId());
        // The player's age drives the idle sway.
        LongSwordAnimator.transformFirstPerson(poseStack, arm, state, partialTicks, equipProcess,
                player.tickCount + partialTicks);
        // True tells the renderer the transform has been applied, so the default hand transform is
        // skipped.
        return true;
    }
}

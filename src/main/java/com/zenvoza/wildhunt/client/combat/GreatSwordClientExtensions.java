/*
 * Supplies the greatsword's first-person hand transform through the item client-extension hook.
 * One shared INSTANCE reads the holder's weapon state and passes it to GreatSwordAnimator.
 */
package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Drives the greatsword's first-person hand transform from the weapon state
 *  instead of vanilla's generic swing. */
public final class GreatSwordClientExtensions implements IClientItemExtensions {
    public static final GreatSwordClientExtensions INSTANCE = new GreatSwordClientExtensions();

    private GreatSwordClientExtensions() {}

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack itemInHand, float partialTick, float equipProcess,
                                           float swingProcess) {
        WeaponState s = ClientWeaponState.get(player.getId());
        // The animator blends from the previous step over four ticks, then applies raise, chop,
        // sweep and lunge offsets and rotations.
        GreatSwordAnimator.transformFirstPerson(poseStack, arm, s, partialTick, equipProcess,
                player.tickCount + partialTick);
        // Returning true skips vanilla's transform, and swingProcess goes unused.
        return true;
    }
}

/*
 * Supplies the dual blades' first-person hand transform through the item client-extension hook.
 * One shared INSTANCE looks up the holder's weapon state and hands it to DualBladesAnimator, which
 * places the item.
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
 * Replaces the vanilla first-person hand transform with the dual-blades pose.
 */
public final class DualBladesClientExtensions implements IClientItemExtensions {
    public static final DualBladesClientExtensions INSTANCE = new DualBladesClientExtensions();

    private DualBladesClientExtensions() {}

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack itemInHand, float partialTick, float equipProcess,
                                           float swingProcess) {
        // Looked up by entity id here, while the off-hand copy drawn in CombatClientEvents uses
        // ClientWeaponState.local().
        WeaponState s = ClientWeaponState.get(player.getId());
        DualBladesAnimator.transformFirstPerson(poseStack, arm, s, partialTick, equipProcess,
                player.tickCount + partialTick);
        // swingProcess is ignored, so vanilla's swing has no effect on this item.
        return true; // skip vanilla's own transform
    }
}

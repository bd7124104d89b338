/*
 * Replaces the hunting horn's first-person hand transform on every frame. It looks up the local
 * player's weapon state by entity id and passes it, with partial tick, equip progress and
 * tick-based age, to HuntingHornAnimator.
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
 * Client extensions for the hunting horn: replaces the first-person hand transform with the
 * animated one driven by the player's weapon state.
 */
public final class HuntingHornClientExtensions implements IClientItemExtensions {

    /**
     * One shared instance; the class holds no state.
     */
    public static final HuntingHornClientExtensions INSTANCE = new HuntingHornClientExtensions();

    private HuntingHornClientExtensions() {}

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack itemInHand, float partialTick,
                                           float equipProcess, float swingProcess) {
        WeaponState s = ClientWeaponState.get(player.getId());
        HuntingHornAnimator.transformFirstPerson(poseStack, arm, s, partialTick, equipProcess,
                player.tickCount + partialTick);
        // Returning true tells the renderer the transform is done, so it skips its default hand
        // transform.
        return true;
    }
}

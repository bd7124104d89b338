/*
 * Client item extension that hands the first-person bowgun transform to BowgunAnimator. It passes
 * the rendered player's replicated weapon state, with tickCount plus the partial tick as the
 * animation age.
 */
package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class BowgunClientExtensions implements IClientItemExtensions {
    public static final BowgunClientExtensions INSTANCE = new BowgunClientExtensions();

    private BowgunClientExtensions() {}

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                           ItemStack itemInHand, float partialTick,
                                           float equipProcess, float swingProcess) {
        // Looks up the state by the id of the player being rendered.
        WeaponState s = ClientWeaponState.get(player.getId());
        BowgunAnimator.transformFirstPerson(poseStack, arm, s, partialTick,
                equipProcess, player.tickCount + partialTick);
        // Returning true tells the renderer the hand transform has been applied, so the default
        // one is skipped.
        return true;
    }
}

/*
 * Positions the Hunter Bow's first-person viewmodel by looking up the holder's client weapon state
 * and passing it, with equip progress and age, to HunterBowAnimator, which applies the whole
 * transform.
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
 * Client hook for the Hunter Bow: routes the first-person viewmodel transform
 * through {@link HunterBowAnimator}.
 */
public final class HunterBowClientExtensions implements IClientItemExtensions {
    /**
     * The one shared instance; the private constructor allows no others.
     */
    public static final HunterBowClientExtensions INSTANCE = new HunterBowClientExtensions();

    private HunterBowClientExtensions() {}

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player,
                                           HumanoidArm arm, ItemStack itemInHand,
                                           float partialTick, float equipProcess, float swingProcess) {
        WeaponState s = ClientWeaponState.get(player.getId());
        // Age is tickCount plus partialTick, so the tremor and idle sway move smoothly between
        // ticks rather than stepping once per tick.
        HunterBowAnimator.transformFirstPerson(poseStack, arm, s, partialTick, equipProcess,
                player.tickCount + partialTick);
        return true;   // handled — skip the vanilla hand transform
    }

}

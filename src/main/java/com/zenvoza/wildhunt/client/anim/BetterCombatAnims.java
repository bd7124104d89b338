package com.zenvoza.wildhunt.client.anim;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Maps a weapon combo step to one of BetterCombat's built-in animation clips.
 */
public final class BetterCombatAnims {
    /**
     * Every mapped clip resolves under this namespace. CLIPS is built with Map.ofEntries, which
     * rejects duplicate keys, so a repeated key fails class initialisation.
     */
    private static final String NS = "bettercombat";

    /** weapon-id + "_" + step → BetterCombat animation path. */
    private static final Map<String, String> CLIPS = Map.ofEntries(
            // Long Sword / Great Sword combo.
            Map.entry("long_sword_overhead", "two_handed_slash_vertical_right"),
            Map.entry("long_sword_thrust", "two_handed_stab_right"),
            Map.entry("long_sword_rising", "two_handed_slash_vertical_left"),
            Map.entry("long_sword_spirit1", "two_handed_slash_horizontal_right"),
            Map.entry("long_sword_spirit2", "two_handed_slash_horizontal_left"),
            Map.entry("long_sword_spirit3", "two_handed_slam"),
            Map.entry("long_sword_roundslash", "two_handed_spin"),
            Map.entry("long_sword_jump", "two_handed_slam_heavy"),
            Map.entry("long_sword_helmbreaker", "two_handed_slam_heavy"),
            Map.entry("great_sword_overhead", "two_handed_slam_heavy"),
            Map.entry("great_sword_wide", "two_handed_slash_horizontal_right"),
            Map.entry("great_sword_charged", "two_handed_slam"),
            Map.entry("great_sword_tackle", "two_handed_stab_left"),
            // Dual Blades combo — cross, uncross and stab slashes, then a spin.
            Map.entry("dual_blades_slash1", "dual_handed_slash_cross"),
            Map.entry("dual_blades_slash2", "dual_handed_slash_uncross"),
            Map.entry("dual_blades_slash3", "dual_handed_stab"),
            Map.entry("dual_blades_dance", "two_handed_spin")
    );

    private BetterCombatAnims() {
    }

    /** The BetterCombat clip for {@code weapon_step}, or null if none is mapped. */
    public static @Nullable ResourceLocation forStep(String weapon, String step) {
        // The lookup key is weapon + "_" + step: ("long_sword", "overhead") gives
        // "long_sword_overhead". A different split of the same text gives the same key, and an
        // unmapped key gives null.
        String clip = CLIPS.get(weapon + "_" + step);
        return clip == null
                ? null
                : ResourceLocation.fromNamespaceAndPath(NS, clip);
    }
}

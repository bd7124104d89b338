/*
 * Declares the client-only display switches on one shared builder and builds them into SPEC, which
 * the mod constructor registers as the client config.
 */
package com.zenvoza.wildhunt;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side presentation settings. Damage numbers and the story panel can also
 * be toggled in game with their keys.
 */
public final class ClientConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DAMAGE_NUMBERS = BUILDER
            .comment("Show floating damage numbers on your hits. Toggle in game with the Wild Hunt key (default K).")
            .define("damageNumbers", true);

    public static final ModConfigSpec.BooleanValue HITZONE_FEEDBACK = BUILDER
            .comment("Flash and ring on weak-zone hits, dull tink on hard zones.")
            .define("hitzoneFeedback", true);

    public static final ModConfigSpec.BooleanValue STORY_PANEL = BUILDER
            .comment("Show the chapter and orders panel in the top right between hunts."
                    + " Toggle in game with the Wild Hunt panel key (default J).")
            .define("storyPanel", true);

    /**
     * Built after every define above, so the spec holds all three switches.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * A holder of static config values only; it is never instantiated.
     */
    private ClientConfig() {}
}

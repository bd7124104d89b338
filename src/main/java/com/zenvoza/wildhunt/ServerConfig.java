/*
 * Holds the server-side tuning for companion fights and turf wars, plus two logging switches that
 * default to off. Every value is defined on one shared builder and built into SPEC, which the mod
 * constructor registers as the server config. Each numeric value gets a default and an allowed
 * minimum and maximum through defineInRange.
 */
package com.zenvoza.wildhunt;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side tuning.
 */
public final class ServerConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue COMPANION_COMBAT_RADIUS = BUILDER
            .comment("How far from its hunter, in blocks, a Vargrim will fight. A monster further off than this is left alone,"
                    + " and a bout ends when either of them gets this far away.")
            .defineInRange("companionCombatRadius", 24, 8, 64);

    // ===== Turf wars: monster-on-monster fights (data-driven per-species tables in data/wildhunt/turf) =====
    public static final ModConfigSpec.BooleanValue TURF_ENABLED = BUILDER
            .comment("Turf wars: two of the Hunt's monsters that meet may square up and fight each other.")
            .define("turfWars", true);

    public static final ModConfigSpec.IntValue TURF_RADIUS_MAX = BUILDER
            .comment("The furthest apart, in blocks, two monsters can be and still start a turf war. "
                    + "Each species has its own radius in data/wildhunt/turf; this caps it.")
            .defineInRange("turfRadiusMax", 32, 12, 48);

    /**
     * At 20 ticks a second, the default 100 is five seconds, and the allowed range runs from two
     * to ten seconds.
     */
    public static final ModConfigSpec.IntValue TURF_OPENING_TICKS = BUILDER
            .comment("How long, in ticks, the winner of a turf war stands catching its breath and takes no target: the hunters' opening.")
            .defineInRange("turfOpeningTicks", 100, 40, 200);

    /**
     * At the default 0.15, about one hunt in seven gets an intruder; 1.0 makes it happen every
     * hunt.
     */
    public static final ModConfigSpec.DoubleValue TURF_INTRUDER_CHANCE = BUILDER
            .comment("The chance that a hunt's monster is walked in on by another species some minutes into the hunt,"
                    + " which starts a turf war. The intruder leaves after it. 0 turns intruders off.")
            .defineInRange("turfIntruderChance", 0.15, 0.0, 1.0);

    public static final ModConfigSpec.BooleanValue TURF_DEBUG = BUILDER
            .comment("Log every turf war's phases and momentum to the server log, prefixed [TURF].")
            .define("turfDebug", false);

    // ===== Debug / diagnostic toggles (default OFF) =====
    public static final ModConfigSpec.BooleanValue NPC_LOOK_DEBUG = BUILDER
            .comment("Log, prefixed [NPC LOOK], who a Guild npc turns to look at on each interaction:"
                    + " its rotation, the player's position, and the yaw and pitch it worked out.")
            .define("npcLookDebug", false);

    /**
     * Built after every define above, so the spec holds all of them.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ServerConfig() {}
}

// Stand-in for Minecraft 1.21.1: the game modes.
package net.minecraft.world.level;

import java.util.Locale;

/**
 * Modes carry no numeric ids here.
 */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public boolean isCreative() { return this == CREATIVE; }

    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
}

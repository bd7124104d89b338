// Stand-in for Minecraft 1.21.1: GameRules.
package net.minecraft.world.level;

public class GameRules {
}

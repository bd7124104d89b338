// Stand-in for Minecraft 1.21.1: GameTestHelper.
package net.minecraft.gametest.framework;

public class GameTestHelper {
}

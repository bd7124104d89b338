// Stand-in for Minecraft 1.21.1: GameTestAssertException.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
}

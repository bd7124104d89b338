// Stand-in for Minecraft 1.21.1: ThreadedLevelLightEngine.
package net.minecraft.server.level;

public class ThreadedLevelLightEngine {
}

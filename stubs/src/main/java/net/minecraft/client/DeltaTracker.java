// Stand-in for Minecraft 1.21.1: DeltaTracker.
package net.minecraft.client;

public interface DeltaTracker {
}

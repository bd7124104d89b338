// Stand-in for Minecraft 1.21.1: Position, a read-only double-precision point.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}

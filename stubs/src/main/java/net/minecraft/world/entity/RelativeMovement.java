// Stand-in for Minecraft 1.21.1: RelativeMovement: which coordinates of a teleport are relative to the current ones.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}

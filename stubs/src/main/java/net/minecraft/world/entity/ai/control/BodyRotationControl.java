// Stand-in for Minecraft 1.21.1: BodyRotationControl.
package net.minecraft.world.entity.ai.control;

public class BodyRotationControl {
}

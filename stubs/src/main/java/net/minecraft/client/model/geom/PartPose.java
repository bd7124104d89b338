// Stand-in for Minecraft 1.21.1: PartPose.
package net.minecraft.client.model.geom;

public final class PartPose {
}

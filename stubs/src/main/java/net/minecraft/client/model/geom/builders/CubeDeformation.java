// Stand-in for Minecraft 1.21.1: CubeDeformation.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
}

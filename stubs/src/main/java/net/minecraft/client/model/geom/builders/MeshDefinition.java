// Stand-in for Minecraft 1.21.1: MeshDefinition.
package net.minecraft.client.model.geom.builders;

public class MeshDefinition {
}

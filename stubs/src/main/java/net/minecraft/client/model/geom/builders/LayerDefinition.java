// Stand-in for Minecraft 1.21.1: LayerDefinition.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}

// Stand-in for Minecraft 1.21.1: PartDefinition.
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}

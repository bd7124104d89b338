// Stand-in for Minecraft 1.21.1: Attributes.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}

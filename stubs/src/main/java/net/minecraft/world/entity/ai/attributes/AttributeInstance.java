// Stand-in for Minecraft 1.21.1: AttributeInstance.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}

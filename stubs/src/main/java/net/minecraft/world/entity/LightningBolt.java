// Stand-in for Minecraft 1.21.1: LightningBolt.
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}

// Stand-in for Minecraft 1.21.1: EntityDataSerializers.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}

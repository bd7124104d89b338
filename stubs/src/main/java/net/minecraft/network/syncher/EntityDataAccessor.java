// Stand-in for Minecraft 1.21.1: EntityDataAccessor, the id (slot) of one synched entity value and its serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}

// Stand-in for Minecraft 1.21.1: EntityDataSerializer, how one kind of synched value is copied (the server and client entities share no mutable value).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}

// Stand-in for Minecraft 1.21.1: SyncedDataHolder, the owner of a SynchedEntityData (an entity), told when a value changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}

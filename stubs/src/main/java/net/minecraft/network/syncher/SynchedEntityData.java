// Stand-in for Minecraft 1.21.1: SynchedEntityData, an entity's synched values by id (ids numbered per class hierarchy), with dirty tracking for sending.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final int MAX_ID_VALUE = 254;
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    private SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] itemsById) {
        this.entity = entity;
        this.itemsById = itemsById;
    }

    /** Each class's ids follow the last id of its nearest ancestor that defined any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_REGISTRY.containsKey(clazz)) {
            id = ID_REGISTRY.get(clazz) + 1;
        } else {
            id = lastIdOfAncestors(clazz) + 1;
        }
        if (id > MAX_ID_VALUE) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
        ID_REGISTRY.put(clazz, id);
        return serializer.createAccessor(id);
    }

    private static int lastIdOfAncestors(Class<?> clazz) {
        for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
            Integer last = ID_REGISTRY.get(c);
            if (last != null) return last;
        }
        return -1;
    }

    private static synchronized int idCount(Class<?> clazz) {
        Integer own = ID_REGISTRY.get(clazz);
        return (own != null ? own : lastIdOfAncestors(clazz)) + 1;
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        return (DataItem<T>) itemsById[accessor.id()];
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(accessor);
            item.dirty = true;
            isDirty = true;
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    /** The changed values since the last call (copied), clearing the dirty marks; null when nothing changed. */
    public List<DataValue<?>> packDirty() {
        if (!isDirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item.dirty) {
                item.dirty = false;
                out.add(item.pack());
            }
        }
        isDirty = false;
        return out;
    }

    /** The values that differ from their defaults (what a newly tracking client is sent), or null. */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = null;
        for (DataItem<?> item : itemsById) {
            if (!Objects.equals(item.value, item.initialValue)) {
                if (out == null) out = new ArrayList<>();
                out.add(item.pack());
            }
        }
        return out;
    }

    /** The receiving side: takes the sent values and tells the holder of each change. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) assignValue(value);
    }

    private <T> void assignValue(DataValue<T> value) {
        @SuppressWarnings("unchecked")
        DataItem<T> item = (DataItem<T>) itemsById[value.id()];
        if (item.accessor.serializer() != value.serializer())
            throw new IllegalStateException("Invalid entity data item type for field " + value.id() + " on entity " + entity);
        item.value = value.value();
        // Only the per-accessor callback fires here. Minecraft's assignValues also hands the whole
        // received list to the holder's list overload once all values are set, and this stub's
        // holder has no such overload.
        entity.onSyncedDataUpdated(item.accessor);
    }

    /**
     * In this stub this is a plain record with no buffer form, unlike Minecraft's DataValue, which
     * writes and reads itself through the serializer's stream codec.
     */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        DataValue<T> pack() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final DataItem<?>[] itemsById;

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
            this.itemsById = new DataItem<?>[idCount(entity.getClass())];
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id >= itemsById.length)
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + itemsById.length + ")");
            // This stub does not check that the accessor's serializer is registered, unlike
            // Minecraft, which throws for an unregistered serializer here.
            if (itemsById[id] != null)
                throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            itemsById[id] = new DataItem<>(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            for (int i = 0; i < itemsById.length; i++) {
                if (itemsById[i] == null)
                    throw new IllegalStateException("Entity " + entity.getClass() + " has not defined synched data value " + i);
            }
            return new SynchedEntityData(entity, itemsById);
        }
    }
}

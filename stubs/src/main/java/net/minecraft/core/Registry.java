// Stand-in for Minecraft 1.21.1: Registry, an insertion-ordered map from ids to entries with reference holders and bound tag members.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.HashSet;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry with a default entry: get() of an unknown id gives it, getKey() of an unknown value names it. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.create(registry.key, id), value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> id, T value) {
        registry.register(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key, id), value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> id, T value) {
        return registry.register(id, value);
    }

    /** The plain registration path (used by the static helpers and by DeferredRegister). */
    public Holder.Reference<T> register(ResourceKey<T> id, T value) {
        // This stub never freezes, so registering works at any time; the game freezes its
        // registries after loading and throws on later registration.
        if (byLocation.containsKey(id.location()))
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
        if (byValue.containsKey(value))
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> holder = new Holder.Reference<>(this, id, value);
        byLocation.put(id.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T get(ResourceLocation id) {
        Holder.Reference<T> h = byLocation.get(id);
        if (h == null && defaultKey != null) h = byLocation.get(defaultKey);
        return h == null ? null : h.value();
    }

    public T get(ResourceKey<T> id) {
        return get(id.location());
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id)).map(Holder.Reference::value);
    }

    public Optional<T> getOptional(ResourceKey<T> id) {
        return getOptional(id.location());
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().location() : defaultKey;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    public boolean containsKey(ResourceKey<T> id) {
        return byLocation.containsKey(id.location());
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public int size() {
        return byLocation.size();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return getHolder(id.location());
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        return getHolder(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + id));
    }

    /** The entry's reference holder when the value is registered, else a direct holder. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    /** Tag membership: the owner of the tagged type binds its members here; Holder.is(TagKey) reads it. */
    public void bindTag(TagKey<T> tag, ResourceLocation member) {
        tags.computeIfAbsent(tag, t -> new HashSet<>()).add(member);
    }

    public boolean isInTag(TagKey<T> tag, ResourceLocation member) {
        Set<ResourceLocation> members = tags.get(tag);
        return members != null && members.contains(member);
    }

    @Override
    public Iterator<T> iterator() {
        Iterator<Holder.Reference<T>> it = byLocation.values().iterator();
        return new Iterator<>() {
            public boolean hasNext() { return it.hasNext(); }
            public T next() { return it.next().value(); }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}

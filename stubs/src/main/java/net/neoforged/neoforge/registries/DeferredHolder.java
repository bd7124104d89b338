// Stand-in for NeoForge 21.1: a named reference to a registry entry that resolves, on use, to the value registered under that name.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, java.util.function.Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> bound() {
        if (bound == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) bound = registry.getHolder(key).orElse(null);
            if (bound == null) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return bound;
    }

    @Override
    public R value() { return bound().value(); }

    @Override
    @SuppressWarnings("unchecked")
    public T get() { return (T) value(); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public boolean is(TagKey<R> tag) { return bound().is(tag); }

    @Override
    public boolean equals(Object o) {
        // Only another DeferredHolder with the same key is equal here, while NeoForge's version
        // also equals any reference holder for that key.
        return o instanceof DeferredHolder<?, ?> h && h.key == key;
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}

// Stand-in for Minecraft 1.21.1: HolderLookup; its Provider finds registries by key (a server's own ones first, then the built-in ones).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface HolderLookup<T> {

    interface Provider {
        <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

        default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
        }
    }

    /** A plain writable provider: the registries added to it (datapack ones such as damage types), then BuiltInRegistries. */
    class Writable implements Provider {
        private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

        public <E> Registry<E> add(Registry<E> registry) {
            registries.put(registry.key().location(), registry);
            return registry;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> own = registries.get(key.location());
            if (own == null) own = BuiltInRegistries.REGISTRY.get(key.location());
            return Optional.ofNullable((Registry<E>) own);
        }
    }
}

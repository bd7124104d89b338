// Stand-in for NeoForge 21.1: mod-bus event fired once per registry; listeners put their entries into it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegisterEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registry.key(); }

    /** The registry being filled, when it is the one {@code key} names; otherwise null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key == registry.key() ? (Registry<T>) registry : null;
    }

    /** Creates the value and registers it under {@code name}, when this event is for {@code registryKey}. */
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        Registry<T> target = getRegistry(registryKey);
        if (target != null) target.register(ResourceKey.create(registryKey, name), valueSupplier.get());
    }
}

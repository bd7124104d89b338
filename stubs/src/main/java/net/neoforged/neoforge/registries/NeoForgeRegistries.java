// Stand-in for NeoForge 21.1: NeoForge's own registries (attachment types), listed in the registry of registries so RegisterEvent reaches them.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = create(Keys.ATTACHMENT_TYPES);

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));
    }

    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        return Registry.register(BuiltInRegistries.REGISTRY, key.location(), new Registry<>(key));
    }
}

package com.zenvoza.wildhunt.registry;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Item stack components; both are saved with the stack and sent to the client. */
public final class ModDataComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "wildhunt");

    private ModDataComponents() {}

    /** The sigil a stone carries. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> SIGIL =
            COMPONENTS.register("sigil", () -> DataComponentType.<ResourceLocation>builder()
                    .persistent(ResourceLocation.CODEC).networkSynchronized(ResourceLocation.STREAM_CODEC).build());

    /** The sigil ids in a piece of gear's sockets, in slot order. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> SOCKETS =
            COMPONENTS.register("sockets", () -> DataComponentType.<List<String>>builder()
                    .persistent(Codec.STRING.listOf())
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())).build());
}

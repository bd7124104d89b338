/*
 * Client request naming one smithy recipe to forge, sent as a single UTF string; the payload
 * carries only the id, not the recipe contents.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: please forge recipe {@code recipeId}.
 */
public record SmithyForgePayload(String recipeId) implements CustomPacketPayload {

    /**
     * Channel id wildhunt:smithy_forge, returned by type().
     */
    public static final Type<SmithyForgePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "smithy_forge"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SmithyForgePayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUtf(p.recipeId), buf -> new SmithyForgePayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

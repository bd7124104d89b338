/*
 * Carries an entity id and a tick count from server to client as two varints in a fixed order. The
 * client handler in this package passes both values straight to CinematicController.start.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: start a cinematic on an entity for a number of ticks. */
public record CinematicPayload(int entityId, int ticks) implements CustomPacketPayload {

    public static final Type<CinematicPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "cinematic"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CinematicPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The reader below must take entityId and then ticks in this same order.
                        // Both fields are varints, so swapping either side would silently swap the
                        // two values rather than fail.
                        buf.writeVarInt(p.entityId);
                        buf.writeVarInt(p.ticks);
                    },
                    buf -> new CinematicPayload(buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Sends a plot name with the level the client last saw for it. The name is a UTF string and the
 * level a varint, read back in that order.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Hall command for a plot, with the level the client has seen. */
public record HallActionPayload(String plot, int seenLevel) implements CustomPacketPayload {

    public static final Type<HallActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "hall_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HallActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUtf(p.plot);
                        // The varint keeps levels from 0 to 127 to one byte, while any int still
                        // round-trips.
                        buf.writeVarInt(p.seenLevel);
                    },
                    buf -> new HallActionPayload(buf.readUtf(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

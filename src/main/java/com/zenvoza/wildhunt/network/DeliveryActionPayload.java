/*
 * Carries a delivery command and the id of the delivery it targets, as an enum ordinal followed by
 * a UTF string. The codec writes and reads the two fields in the same order.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Delivery commands. */
public record DeliveryActionPayload(Action action, String deliveryId)
        implements CustomPacketPayload {

    /**
     * These constants are sent by ordinal, so their order is part of the wire format both sides
     * share.
     */
    public enum Action { ACCEPT, ABANDON, TURN_IN }

    public static final Type<DeliveryActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "delivery_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeliveryActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeEnum(payload.action);
                        // writeUtf and readUtf here use their default maximum length, so an id
                        // longer than that fails to encode rather than being cut short.
                        buf.writeUtf(payload.deliveryId);
                    },
                    buf -> new DeliveryActionPayload(buf.readEnum(Action.class), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

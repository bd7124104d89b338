/*
 * Sends a hunt command and a hunt id string from client to server. They are encoded as an enum
 * ordinal followed by the UTF string, and read back in that order.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: accept, abandon, or join (by huntId) a hunt. */
public record HuntActionPayload(Action action, String huntId) implements CustomPacketPayload {

    /**
     * Constant order fixes the ordinals sent on the wire, so both sides must agree on it.
     */
    public enum Action {ACCEPT, ABANDON, JOIN}

    public static final Type<HuntActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "hunt_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HuntActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeEnum(payload.action);
                        // The id string is written for every action, so ACCEPT and ABANDON carry
                        // one as well as JOIN.
                        buf.writeUtf(payload.huntId);
                    },
                    buf -> new HuntActionPayload(buf.readEnum(Action.class), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

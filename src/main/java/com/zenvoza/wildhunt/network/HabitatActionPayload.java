/*
 * Sends a habitat command and the UUID it applies to, from the client. They are encoded as an enum
 * ordinal followed by the UUID's two longs.
 */
package com.zenvoza.wildhunt.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Habitat screen commands. */
public record HabitatActionPayload(Action action, UUID id) implements CustomPacketPayload {

    /**
     * The ordinal order is part of the wire format, so the constants must stay in the same order
     * on both sides.
     */
    public enum Action { ASSIGN, STORE, RELEASE }

    public static final Type<HabitatActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "habitat_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HabitatActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeEnum(p.action);
                        // The UUID is sent as a fixed 16 bytes, its most and least significant
                        // longs.
                        buf.writeUUID(p.id);
                    },
                    buf -> new HabitatActionPayload(buf.readEnum(Action.class), buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Sends one lobby command, chosen from a fixed set of actions, together with an int index that
 * says which lobby it applies to.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A lobby action, with the lobby index it applies to. */
public record LobbyActionPayload(Action action, int index) implements CustomPacketPayload {

    /**
     * writeEnum sends the constant's ordinal, so reordering or inserting constants changes what
     * existing numbers mean on the wire.
     */
    public enum Action {
        LIST, CREATE, JOIN, LEAVE, RETURN
    }
    public static final Type<LobbyActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "lobby_action"));

    /**
     * The action goes first and the index second; the reader must keep that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LobbyActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeEnum(p.action); buf.writeVarInt(p.index); },
            buf -> new LobbyActionPayload(buf.readEnum(Action.class), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

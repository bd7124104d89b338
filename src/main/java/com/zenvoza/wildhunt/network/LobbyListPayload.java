/*
 * Carries the list of lobbies, the index of the player's own lobby and whether the player is in
 * the hub. Each Row holds an index, a name, a host, a member count and a hunting flag. The codec
 * writes the row count, then each row's five fields, then the two trailing values, and the decoder
 * reads them back in that order.
 */
package com.zenvoza.wildhunt.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The lobby list, the index of the player's own lobby and whether the player is in the hub. */
public record LobbyListPayload(List<Row> rows, int myLobby, boolean inHub) implements CustomPacketPayload {

    /**
     * index is carried per row rather than taken from the row's position in the list.
     */
    public record Row(int index, String name, String host, int members, boolean hunting) {}

    public static final Type<LobbyListPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "lobby_list"));

    /**
     * Rows must be written before myLobby and inHub, since the reader only reaches those two
     * values after consuming every row.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LobbyListPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.rows.size());
                for (Row r : p.rows) {
                    buf.writeVarInt(r.index); buf.writeUtf(r.name); buf.writeUtf(r.host);
                    buf.writeVarInt(r.members); buf.writeBoolean(r.hunting);
                }
                buf.writeVarInt(p.myLobby);
                buf.writeBoolean(p.inHub);
            },
            buf -> {
                int n = buf.readVarInt();
                List<Row> rows = new ArrayList<>(n);
                for (int i = 0; i < n; i++) rows.add(new Row(buf.readVarInt(), buf.readUtf(), buf.readUtf(),
                        buf.readVarInt(), buf.readBoolean()));
                // The rows loop has already finished by this line, so the two reads here pick up
                // myLobby and then inHub.
                return new LobbyListPayload(rows, buf.readVarInt(), buf.readBoolean());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

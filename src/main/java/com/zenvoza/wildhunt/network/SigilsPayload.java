/*
 * Sends the sigil definitions and a string-keyed map of the player's socket counts to the client.
 * Definitions go out as a count plus each definition's own encoding, and the map follows as a
 * count and then key/value pairs.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.sigil.SigilDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: the sigil definitions plus this player's socket counts, keyed by string.
 */
public record SigilsPayload(List<SigilDefinition> sigils, Map<String, Integer> sockets) implements CustomPacketPayload {

    public static final Type<SigilsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "sigils"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SigilsPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeVarInt(p.sigils.size());
                for (SigilDefinition d : p.sigils) d.write(buf);
                buf.writeVarInt(p.sockets.size());
                // Pairs are written in the map's iteration order; because the reader rebuilds a
                // HashMap, that order has no effect on the result.
                for (Map.Entry<String, Integer> e : p.sockets.entrySet()) {
                    buf.writeUtf(e.getKey());
                    buf.writeVarInt(e.getValue());
                }
            }, buf -> {
                int n = buf.readVarInt();
                List<SigilDefinition> sigils = new ArrayList<>(n);
                for (int i = 0; i < n; i++) sigils.add(SigilDefinition.read(buf));
                int m = buf.readVarInt();
                Map<String, Integer> sockets = new HashMap<>(m);
                // Each put reads the key string and then its VarInt value; if a key appears twice
                // on the wire, only its last value is kept.
                for (int i = 0; i < m; i++) sockets.put(buf.readUtf(), buf.readVarInt());
                return new SigilsPayload(sigils, sockets);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

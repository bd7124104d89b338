/*
 * Carries one dialogue node from server to client: the dialogue and node names, a speaker key,
 * text lines, choice labels and a close flag. ClientPayloadHandler.dialogue either shuts an open
 * DialogueScreen when close is set, or shows the node by updating an open screen in place. Each
 * list is written as a varint count followed by its strings, and the flag comes last.
 */
package com.zenvoza.wildhunt.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: show (or update) a dialogue. {@code close} ends the dialogue. */
public record DialoguePayload(
        String dialogue,
        String node,
        String speakerKey,
        List<String> lines,
        List<String> choices,
        boolean close)
        implements CustomPacketPayload {

    public static final Type<DialoguePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "dialogue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DialoguePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUtf(p.dialogue);
                        buf.writeUtf(p.node);
                        buf.writeUtf(p.speakerKey);
                        // Each count is written just before its strings, so the reader can size
                        // and fill the matching list. An empty list costs a single 0 byte.
                        buf.writeVarInt(p.lines.size());
                        for (String s : p.lines) buf.writeUtf(s);
                        buf.writeVarInt(p.choices.size());
                        for (String s : p.choices) buf.writeUtf(s);
                        // The close flag is last on the wire, so it must be read only after both
                        // lists have been consumed.
                        buf.writeBoolean(p.close);
                    },
                    buf -> {
                        String dialogue = buf.readUtf();
                        String node = buf.readUtf();
                        String speaker = buf.readUtf();
                        int n = buf.readVarInt();
                        List<String> lines = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) lines.add(buf.readUtf());
                        int m = buf.readVarInt();
                        List<String> choices = new ArrayList<>(m);
                        for (int i = 0; i < m; i++) choices.add(buf.readUtf());
                        // Java evaluates arguments left to right, and the earlier arguments are
                        // already-read locals, so readBoolean runs last and matches the write
                        // order.
                        return new DialoguePayload(
                                dialogue, node, speaker, lines, choices, buf.readBoolean());
                    });

    /** A closing payload ending whatever dialogue is open. */
    public static DialoguePayload closing() {
        // Empty strings and lists give the codec non-null values to write. The client handler
        // checks close first and returns without using the other fields.
        return new DialoguePayload("", "", "", List.of(), List.of(), true);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

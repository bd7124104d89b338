/*
 * Reports from client to server which choice the player picked. The choice is identified by the
 * dialogue name, the node name and a varint index, written and read in that order.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: the player picked a choice on the current node. */
public record DialogueChoicePayload(String dialogue, String node, int index)
        implements CustomPacketPayload {

    public static final Type<DialogueChoicePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "dialogue_choice"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DialogueChoicePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Both strings go before the index. The reader takes them in the same
                        // order, so swapping dialogue and node on either side would exchange their
                        // values without any error.
                        buf.writeUtf(p.dialogue);
                        buf.writeUtf(p.node);
                        buf.writeVarInt(p.index);
                    },
                    buf -> new DialogueChoicePayload(buf.readUtf(), buf.readUtf(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

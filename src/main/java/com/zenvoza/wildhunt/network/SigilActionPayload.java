package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: {@code FIT} a sigil from a bag slot into a socket of a piece of gear, or {@code UNFIT}
 * one back out.
 */
public record SigilActionPayload(Action action, int gear, int socket, int bagSlot) implements CustomPacketPayload {

    /**
     * writeEnum sends the ordinal, so FIT is 0 and UNFIT is 1. Reordering constants changes the
     * meaning of every value sent, and an ordinal past the last constant throws on read.
     */
    public enum Action { FIT, UNFIT }

    public static final Type<SigilActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "sigil_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SigilActionPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeEnum(p.action);
                // Raw indices; this codec checks no range on gear, socket or bagSlot.
                buf.writeVarInt(p.gear);
                buf.writeVarInt(p.socket);
                buf.writeVarInt(p.bagSlot);
            }, buf -> new SigilActionPayload(buf.readEnum(Action.class),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

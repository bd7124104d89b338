/*
 * Sends a companion command and one integer argument from client to server. The command is written
 * as its enum ordinal and the argument as a varint.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: a companion command with an integer argument. */
public record CompanionActionPayload(Action action, int arg) implements CustomPacketPayload {

    /**
     * Only the ordinal goes on the wire, so reordering or inserting constants changes what the
     * other side decodes. Client and server must share the same constant order.
     */
    public enum Action { FOLLOW, STAY, CALL, DISMISS, GATHER, STANCE, EQUIP, UNEQUIP, REST }

    /** Command with an argument of 0. */
    public CompanionActionPayload(Action action) {
        this(action, 0);
    }

    public static final Type<CompanionActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "companion_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CompanionActionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // A negative arg still round-trips as a varint of the int's bits, but it
                        // takes five bytes.
                        buf.writeEnum(p.action);
                        buf.writeVarInt(p.arg);
                    },
                    buf -> new CompanionActionPayload(buf.readEnum(Action.class), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

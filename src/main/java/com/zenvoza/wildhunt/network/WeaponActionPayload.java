package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: a weapon input — an {@link Action#ATTACK}, the press or release of the special
 * action ({@link Action#SPECIAL_PRESS}/{@link Action#SPECIAL_RELEASE}), or a {@link Action#HORN_NOTE}.
 */
public record WeaponActionPayload(Action action) implements CustomPacketPayload {

    /**
     * Sent as its ordinal: ATTACK 0, SPECIAL_PRESS 1, SPECIAL_RELEASE 2, HORN_NOTE 3. New actions
     * go at the end, and an ordinal past the last constant fails on read.
     */
    public enum Action { ATTACK, SPECIAL_PRESS, SPECIAL_RELEASE, HORN_NOTE }

    public static final Type<WeaponActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "weapon_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WeaponActionPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeEnum(p.action),
                    buf -> new WeaponActionPayload(buf.readEnum(Action.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

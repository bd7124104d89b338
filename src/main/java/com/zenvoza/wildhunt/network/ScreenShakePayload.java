/*
 * Carries a camera-shake request from the server: a centre point as three doubles, a float
 * strength, a VarInt duration and a float radius, encoded in that order.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: shake the camera around a point with the given strength, duration and radius. */
public record ScreenShakePayload(double x, double y, double z, float strength, int duration, float radius) implements CustomPacketPayload {

    public static final Type<ScreenShakePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "screen_shake"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenShakePayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
                buf.writeFloat(p.strength);
                buf.writeVarInt(p.duration);
                buf.writeFloat(p.radius);
            }, buf -> new ScreenShakePayload(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readVarInt(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

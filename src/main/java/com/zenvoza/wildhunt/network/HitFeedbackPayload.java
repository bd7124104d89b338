/*
 * Carries a hit's world position, zone and damage from server to client, where
 * ClientPayloadHandler.hitFeedback hands it to HitFeedbackClient. Coordinates travel as full
 * doubles and damage as a float, in the order the constructor takes them.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: a hit landed at a point, with its zone and damage. */
public record HitFeedbackPayload(double x, double y, double z, int zone, float damage)
        implements CustomPacketPayload {

    public static final Type<HitFeedbackPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "hit_feedback"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HitFeedbackPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeDouble(p.x);
                        buf.writeDouble(p.y);
                        buf.writeDouble(p.z);
                        // The zone is sent as a single byte, so only its low 8 bits survive, and
                        // readByte returns a signed value. For example, 200 is written as 0xC8 and
                        // read back as -56, while values from -128 to 127 round-trip unchanged.
                        buf.writeByte(p.zone);
                        buf.writeFloat(p.damage);
                    },
                    buf -> new HitFeedbackPayload(
                            buf.readDouble(), buf.readDouble(), buf.readDouble(),
                            buf.readByte(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Reports which meal was chosen at a given block, as a packed block position plus a meal number.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The meal picked at the block at {@code pos}. */
public record MealActionPayload(BlockPos pos, int meal) implements CustomPacketPayload {
    public static final Type<MealActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "meal_action"));

    /**
     * The position is written first with writeBlockPos and the meal as a VarInt second; the reader
     * follows that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MealActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeBlockPos(p.pos); buf.writeVarInt(p.meal); },
            buf -> new MealActionPayload(buf.readBlockPos(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

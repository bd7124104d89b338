/*
 * Tells the client which block position and level the meal screen is for; the codec writes the
 * position and then the level as a VarInt, and reads them back in that order.
 */
package com.zenvoza.wildhunt.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: open the meal screen for the block at {@code pos}. */
public record OpenMealScreenPayload(BlockPos pos, int level) implements CustomPacketPayload {

    public static final Type<OpenMealScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "open_meal_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMealScreenPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeBlockPos(p.pos);
                buf.writeVarInt(p.level);
            }, buf -> new OpenMealScreenPayload(buf.readBlockPos(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

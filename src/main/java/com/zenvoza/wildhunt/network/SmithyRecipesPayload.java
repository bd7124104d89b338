/*
 * Sends the smithy recipe list from the server, without rank points, as a VarInt count followed by
 * each recipe's own encoding.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.smithy.SmithyRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: the smithy recipe list.
 */
public record SmithyRecipesPayload(List<SmithyRecipe> recipes) implements CustomPacketPayload {

    public static final Type<SmithyRecipesPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "smithy_recipes"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SmithyRecipesPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeVarInt(p.recipes.size());
                // Recipe layout belongs to SmithyRecipe.write and read; this codec only adds the
                // count in front.
                for (SmithyRecipe r : p.recipes) r.write(buf);
            }, buf -> {
                // The count sizes the list and bounds the loop, so a count of zero yields an empty
                // recipe list.
                int n = buf.readVarInt();
                List<SmithyRecipe> recipes = new ArrayList<>(n);
                for (int i = 0; i < n; i++) recipes.add(SmithyRecipe.read(buf));
                return new SmithyRecipesPayload(recipes);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

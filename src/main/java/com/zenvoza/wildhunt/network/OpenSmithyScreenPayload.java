/*
 * Opens the smithy screen on the client with the recipe list and the player's rank points. Recipes
 * are sent as a count followed by each recipe's own encoding, and the rank points follow as a
 * VarInt.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.smithy.SmithyRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: open the Smithy UI with the recipe list and the player's rank points. */
public record OpenSmithyScreenPayload(List<SmithyRecipe> recipes, int rankPoints) implements CustomPacketPayload {

    public static final Type<OpenSmithyScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "open_smithy_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSmithyScreenPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeVarInt(p.recipes.size());
                for (SmithyRecipe r : p.recipes) r.write(buf);
                buf.writeVarInt(p.rankPoints);
            }, buf -> {
                // The whole recipe list is read before rankPoints, matching the writer; if
                // SmithyRecipe.read and write ever disagree on length, the rank points read here
                // are thrown off too.
                int n = buf.readVarInt();
                List<SmithyRecipe> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(SmithyRecipe.read(buf));
                return new OpenSmithyScreenPayload(list, buf.readVarInt());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

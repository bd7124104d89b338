/*
 * Sends the player's notebook from the server as a list of pages. Each page covers one species:
 * its name, whether it has been seen, capture and research counts, tier, descriptive strings, and
 * resident and kept counts. The encoder writes a page count and then each page's fields in record
 * order. The decoder reads the same count and builds each Page from consecutive reads.
 */
package com.zenvoza.wildhunt.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: the hunter's study notes, one page per species. */
public record OpenNotebookPayload(List<Page> pages) implements CustomPacketPayload {

    public static final Type<OpenNotebookPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "open_notebook"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNotebookPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeVarInt(p.pages.size());
                // This field order is the wire format, and the reads in the decoder depend on it;
                // changing only one side shifts every later field of every page.
                for (Page e : p.pages) {
                    buf.writeUtf(e.species);
                    buf.writeUtf(e.name);
                    buf.writeBoolean(e.seen);
                    buf.writeVarInt(e.captures);
                    buf.writeVarInt(e.research);
                    buf.writeVarInt(e.tier);
                    buf.writeUtf(e.weak);
                    buf.writeUtf(e.resist);
                    buf.writeUtf(e.materials);
                    buf.writeUtf(e.parts);
                    buf.writeUtf(e.habitat);
                    buf.writeVarInt(e.residents);
                    buf.writeVarInt(e.kept);
                }
            }, buf -> {
                int n = buf.readVarInt();
                List<Page> pages = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    // Constructor arguments are evaluated left to right, so these reads line up
                    // one-to-one with the writes in the encoder loop.
                    pages.add(new Page(buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readVarInt(),
                            buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                            buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readVarInt()));
                }
                return new OpenNotebookPayload(pages);
            });

    /**
     * Plain data for one notebook page, decoded in component order.
     */
    public record Page(String species, String name, boolean seen, int captures, int research, int tier,
                       String weak, String resist, String materials, String parts, String habitat,
                       int residents, int kept) { }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

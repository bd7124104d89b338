/*
 * Carries the player's captured creatures from the server to the habitat screen, along with
 * whether the player has a habitat, its capacity, its resident count and its maximum tier. Each
 * Entry is written field by field in component order, followed by the four habitat-wide values.
 * The decoder rebuilds the entries by reading in the same order. Slot is the only value changed on
 * the wire: it is shifted up on write and back down on read.
 */
package com.zenvoza.wildhunt.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: open the Habitat menu with the player's captured species. */
public record OpenHabitatScreenPayload(List<Entry> entries, boolean hasHabitat, int capacity, int residents, int maxTier) implements CustomPacketPayload {

    public static final Type<OpenHabitatScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "open_habitat_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenHabitatScreenPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeVarInt(p.entries.size());
                for (Entry e : p.entries) {
                    // Entry fields go out in record component order so the decoder can pass its
                    // reads straight to the Entry constructor.
                    buf.writeUUID(e.id);
                    buf.writeUtf(e.name);
                    buf.writeUtf(e.species);
                    buf.writeVarInt(e.status);
                    buf.writeVarInt(e.research);
                    buf.writeVarInt(e.tier);
                    buf.writeUtf(e.weak);
                    buf.writeUtf(e.resist);
                    buf.writeUtf(e.materials);
                    buf.writeUtf(e.parts);
                    buf.writeUtf(e.habitat);
                    buf.writeBoolean(e.canManage);
                    buf.writeUtf(e.state);
                    // shifted by one so a slot of -1 stays non-negative on the wire
                    buf.writeVarInt(e.slot + 1);
                }
                buf.writeBoolean(p.hasHabitat);
                buf.writeVarInt(p.capacity);
                buf.writeVarInt(p.residents);
                buf.writeVarInt(p.maxTier);
            }, buf -> {
                int n = buf.readVarInt();
                List<Entry> entries = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    // Java evaluates constructor arguments left to right, so these reads consume
                    // the buffer in the order the encoder wrote it; the trailing minus one undoes
                    // the slot shift, turning a wire value of 0 back into -1 and 3 into 2.
                    entries.add(new Entry(buf.readUUID(), buf.readUtf(), buf.readUtf(), buf.readVarInt(),
                            buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                            buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf(), buf.readVarInt() - 1));
                }
                boolean hasHabitat = buf.readBoolean();
                // hasHabitat is read into a local first, then capacity, residents and maxTier
                // follow in argument order, matching the four writes after the entry loop.
                return new OpenHabitatScreenPayload(entries, hasHabitat, buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
            });

    /**
     * One captured creature as listed in the habitat menu; slot may be -1, which survives the
     * round trip through the codec's offset.
     */
    public record Entry(UUID id, String name, String species, int status, int research, int tier,
                        String weak, String resist, String materials, String parts, String habitat,
                        boolean canManage, String state, int slot) { }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

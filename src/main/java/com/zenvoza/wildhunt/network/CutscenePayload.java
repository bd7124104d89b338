/*
 * Carries a cutscene id and its ordered list of shots from server to client. The list is written
 * as a varint count followed by each shot's own StoryData.Shot encoding, and it is read back in
 * the same order, so the shot order on the client matches the sender's.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.story.StoryData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: begin a cutscene made of shots. */
public record CutscenePayload(String id, List<StoryData.Shot> shots) implements CustomPacketPayload {

    public static final Type<CutscenePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "cutscene"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CutscenePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUtf(p.id);
                        // The count goes first so the reader knows how many Shot.read calls to
                        // make. An empty list writes just 0 and decodes to an empty list.
                        buf.writeVarInt(p.shots.size());
                        for (StoryData.Shot s : p.shots) s.write(buf);
                    },
                    buf -> {
                        String id = buf.readUtf();
                        int n = buf.readVarInt();
                        List<StoryData.Shot> shots = new ArrayList<>(n);
                        // Each Shot.read must consume exactly the bytes Shot.write produced, or
                        // every later shot is read from the wrong position.
                        for (int i = 0; i < n; i++) shots.add(StoryData.Shot.read(buf));
                        return new CutscenePayload(id, shots);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

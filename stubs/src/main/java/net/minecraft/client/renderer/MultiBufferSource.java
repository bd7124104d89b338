// Stand-in for Minecraft 1.21.1: MultiBufferSource, hands out a vertex sink per render type; BufferSource counts the batches ended.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashSet;
import java.util.Set;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    public static class BufferSource implements MultiBufferSource {
        private final Set<RenderType> pending = new LinkedHashSet<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            pending.add(renderType);
            return VertexConsumer.NOOP;
        }

        public void endBatch() {
            pending.clear();
        }
    }
}

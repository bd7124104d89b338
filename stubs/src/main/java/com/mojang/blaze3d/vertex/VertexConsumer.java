// Stand-in for Minecraft 1.21.1: VertexConsumer, a vertex sink; the stand-in draws no vertices, so it has no members the mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer NOOP = new VertexConsumer() {};
}

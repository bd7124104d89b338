// Stand-in for Minecraft 1.21.1: MultiBufferSource.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource implements MultiBufferSource {}
}

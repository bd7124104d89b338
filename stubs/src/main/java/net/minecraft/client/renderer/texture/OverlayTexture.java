// Stand-in for Minecraft 1.21.1: OverlayTexture.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}

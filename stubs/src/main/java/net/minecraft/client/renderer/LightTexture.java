// Stand-in for Minecraft 1.21.1: LightTexture.
package net.minecraft.client.renderer;

public class LightTexture {
}

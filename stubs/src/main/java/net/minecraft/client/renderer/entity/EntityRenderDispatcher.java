// Stand-in for Minecraft 1.21.1: EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}

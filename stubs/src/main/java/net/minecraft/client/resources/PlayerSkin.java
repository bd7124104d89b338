// Stand-in for Minecraft 1.21.1: PlayerSkin, a player's skin texture and arm model.
package net.minecraft.client.resources;

public record PlayerSkin(net.minecraft.resources.ResourceLocation texture, PlayerSkin.Model model) {
    public enum Model { SLIM, WIDE }
}

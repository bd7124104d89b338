// Stand-in for Minecraft 1.21.1: CustomPacketPayload.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public record Type<T extends CustomPacketPayload>(net.minecraft.resources.ResourceLocation id) {}
}

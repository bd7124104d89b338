// Stand-in for Minecraft 1.21.1: CustomPacketPayload, a mod packet named by its Type id (the id picks the registered codec and handler).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}

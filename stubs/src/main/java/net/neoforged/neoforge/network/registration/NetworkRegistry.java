// Stand-in for NeoForge 21.1: every registered payload type with its stream codec and handler, by direction; the distributor looks them up.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /**
     * The version is stored but never compared in this stub; NeoForge checks it against the other
     * side's when a connection is set up.
     */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();

    private NetworkRegistry() {}

    static void register(Registration<?> registration, boolean toClient, boolean toServer) {
        ResourceLocation id = registration.type().id();
        if (TO_CLIENT.containsKey(id) || TO_SERVER.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        if (toClient) TO_CLIENT.put(id, registration);
        if (toServer) TO_SERVER.put(id, registration);
    }

    @Nullable
    public static Registration<?> toClient(CustomPacketPayload.Type<?> type) { return TO_CLIENT.get(type.id()); }

    @Nullable
    public static Registration<?> toServer(CustomPacketPayload.Type<?> type) { return TO_SERVER.get(type.id()); }
}

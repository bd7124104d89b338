// Stand-in for NeoForge 21.1: sends payloads between the server and the client in this JVM: each one is encoded with its registered stream codec, decoded back and handed to its handler on the receiving side.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    /** How far, in blocks, a player sees entities: the default view distance of 10 chunks. */
    public static final double TRACKING_DISTANCE = 160.0;

    /** The link between the server and the client in this JVM; the host sets it before the player joins. */
    public interface Connection {
        /** The client-side player of this server player's client, or null when it has none here. */
        @Nullable
        Player clientPlayer(ServerPlayer player);

        /** The server player the local client plays as, or null when the client is not connected. */
        @Nullable
        ServerPlayer serverPlayer();

        /** The player has joined: its client makes its level and player (before the login events fire). */
        default void login(ServerPlayer player) {}

        /** The player was replaced by a fresh one on respawn: its client follows the new one. */
        default void respawn(ServerPlayer player) {}

        /** The player has left: its client drops its level and player. */
        default void logout(ServerPlayer player) {}

        /** A server entity broadcast an entity event (hurt, death, animation...): the client copy handles it. */
        default void entityEvent(Entity entity, byte event) {}
    }

    private static final Connection NONE = new Connection() {
        public Player clientPlayer(ServerPlayer player) { return null; }

        public ServerPlayer serverPlayer() { return null; }
    };

    public static Connection connection = NONE;

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = connection.clientPlayer(player);
        if (client == null) return;
        for (CustomPacketPayload p : all(payload, payloads)) deliver(NetworkRegistry.toClient(p.type()), p, player, client);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer player = connection.serverPlayer();
        Player client = player == null ? null : connection.clientPlayer(player);
        if (client == null) return;
        for (CustomPacketPayload p : all(payload, payloads)) deliver(NetworkRegistry.toServer(p.type()), p, client, player);
    }

    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z,
            double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            if (player == excluded) continue;
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(player, payload, payloads);
        }
    }

    /** To every player within tracking distance of {@code entity} in its level, and to the entity itself if a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            double dx = player.getX() - entity.getX(), dz = player.getZ() - entity.getZ();
            if (player == entity || Math.max(Math.abs(dx), Math.abs(dz)) <= TRACKING_DISTANCE) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new ArrayList<>(payloads.length + 1);
        list.add(payload);
        list.addAll(List.of(payloads));
        return list;
    }

    /** Encodes with the sender's registries, decodes with the receiver's and hands the copy to the handler. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(@Nullable NetworkRegistry.Registration<T> registration,
            CustomPacketPayload payload, Player sender, Player receiver) {
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for that direction");
        }
        ByteBuf bytes = Unpooled.buffer();
        registration.codec().encode(new RegistryFriendlyByteBuf(bytes, sender.registryAccess()), (T) payload);
        T decoded = registration.codec().decode(new RegistryFriendlyByteBuf(bytes, receiver.registryAccess()));
        if (bytes.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + bytes.readableBytes() + " bytes unread");
        }
        registration.handler().handle(decoded, new IPayloadContext() {
            public Player player() { return receiver; }

            public CustomPacketPayload payload() { return decoded; }
        });
    }
}

/*
 * Carries guild data from the server to the guild screen: the hunt catalogue, the player's rank
 * points and completed-hunt count, the active and joinable hunts, a siege status, the delivery
 * catalogue with active and locked deliveries, hall plots and hall state. The encoder writes every
 * field in a fixed order, and the decoder reads them back in exactly that order, so adding,
 * removing or moving a field means changing both lambdas together. Lists are sent as a VarInt
 * count followed by their elements. String lists go through writeStrings and readStrings, and
 * definitions use their own write and read methods.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.hunt.HuntDefinition;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server pushes the hunt and delivery catalogue plus the player's Guild state. */
public record OpenGuildScreenPayload(List<HuntDefinition> hunts, int rankPoints, int huntsCompleted,
                                      String activeHunt, List<String> joinable, String siegeStatus,
                                      List<DeliveryDefinition> deliveries, List<String> activeDeliveries,
                                      List<String> deliveryLocks, List<String> hallPlots,
                                      String hallState) implements CustomPacketPayload {

    /**
     * Channel id wildhunt:open_guild_screen, which type() returns so the payload pairs with the
     * codec registered under that id.
     */
    public static final Type<OpenGuildScreenPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "open_guild_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGuildScreenPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                buf.writeVarInt(p.hunts.size());
                // Each hunt encodes itself, so its layout lives in HuntDefinition.write and must
                // match HuntDefinition.read below.
                for (HuntDefinition d : p.hunts) d.write(buf);
                buf.writeVarInt(p.rankPoints);
                buf.writeVarInt(p.huntsCompleted);
                buf.writeUtf(p.activeHunt);
                writeStrings(buf, p.joinable);
                buf.writeUtf(p.siegeStatus);
                buf.writeVarInt(p.deliveries.size());
                for (DeliveryDefinition d : p.deliveries) d.write(buf);
                writeStrings(buf, p.activeDeliveries);
                writeStrings(buf, p.deliveryLocks);
                writeStrings(buf, p.hallPlots);
                buf.writeUtf(p.hallState);
            }, buf -> {
                // n is the hunt count the encoder wrote first, and it also sizes the list; with
                // zero hunts the loop is skipped and the next read is rank points.
                int n = buf.readVarInt();
                List<HuntDefinition> hunts = new ArrayList<>(n);
                for (int i = 0; i < n; i++) hunts.add(HuntDefinition.read(buf));
                int rp = buf.readVarInt();
                int done = buf.readVarInt();
                String active = buf.readUtf();
                List<String> joinable = readStrings(buf);
                String siege = buf.readUtf();
                int m = buf.readVarInt();
                List<DeliveryDefinition> deliveries = new ArrayList<>(m);
                for (int i = 0; i < m; i++) deliveries.add(DeliveryDefinition.read(buf));
                List<String> activeDeliveries = readStrings(buf);
                List<String> deliveryLocks = readStrings(buf);
                List<String> hallPlots = readStrings(buf);
                String hallState = buf.readUtf();
                return new OpenGuildScreenPayload(hunts, rp, done, active, joinable, siege, deliveries, activeDeliveries, deliveryLocks, hallPlots, hallState);
            });

    /**
     * Writes a length-prefixed string list as a VarInt count and then each string, so an empty
     * list costs a single zero byte.
     */
    private static void writeStrings(RegistryFriendlyByteBuf buf, List<String> values) {
        buf.writeVarInt(values.size());
        for (String value : values) buf.writeUtf(value);
    }

    /**
     * Reverses writeStrings by reading the count and then that many strings, returning them in
     * wire order.
     */
    private static List<String> readStrings(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readUtf());
        return out;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

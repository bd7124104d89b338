/*
 * Carries the summary of a finished hunt as one record: star count, capture flag, time, points,
 * coins, the rank before and after, three item lists and two string lists. STREAM_CODEC writes the
 * scalar fields in component order, then the item lists through writeItems, then each string list
 * as a count followed by its entries. The decoder reads everything back in the same order, so the
 * two lambdas must change together.
 */
package com.zenvoza.wildhunt.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The results of a finished hunt: points, coins, the rank change, the reward, capture and carve
 * items, the broken parts and the contributions.
 */
public record HuntResultsPayload(String nameKey, int stars, boolean captured, long elapsedTicks,
                                 int timeLimitMinutes, int basePoints, int bonusPoints, int coins,
                                 int oldRankPoints, int newRankPoints, int oldRank, int newRank,
                                 int rankStartPoints, int rankEndPoints, List<ItemStack> rewardBox,
                                 List<ItemStack> captureRewards, List<ItemStack> carves,
                                 List<String> partsBroken, List<String> contributions) implements CustomPacketPayload {
    /**
     * The id wildhunt:hunt_results is what type() hands to the networking layer to match this
     * payload with its codec.
     */
    public static final Type<HuntResultsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "hunt_results"));

    /**
     * The writer and reader are paired field by field: adding, removing, reordering or changing
     * the width of any write (for example VarInt to plain int) makes the other side misread every
     * field after it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HuntResultsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.nameKey);
                buf.writeVarInt(p.stars);
                buf.writeBoolean(p.captured);
                // elapsedTicks is a long, so it goes out as a VarLong and must be read with
                // readVarLong, not readVarInt.
                buf.writeVarLong(p.elapsedTicks);
                buf.writeVarInt(p.timeLimitMinutes);
                buf.writeVarInt(p.basePoints);
                buf.writeVarInt(p.bonusPoints);
                buf.writeVarInt(p.coins);
                // Rank values are VarInts; a negative value still round-trips but costs the full
                // five bytes.
                buf.writeVarInt(p.oldRankPoints);
                buf.writeVarInt(p.newRankPoints);
                buf.writeVarInt(p.oldRank);
                buf.writeVarInt(p.newRank);
                buf.writeVarInt(p.rankStartPoints);
                buf.writeVarInt(p.rankEndPoints);
                // The three item lists are written in the order reward box, capture rewards,
                // carves, and the decoder assigns them to box, capture and carves in that same
                // order.
                writeItems(buf, p.rewardBox());
                writeItems(buf, p.captureRewards());
                writeItems(buf, p.carves());
                // Each string list is a VarInt count followed by that many UTF strings; an empty
                // list writes only the count 0.
                buf.writeVarInt(p.partsBroken().size());
                for (String part : p.partsBroken()) buf.writeUtf(part);
                buf.writeVarInt(p.contributions().size());
                for (String hunter : p.contributions()) buf.writeUtf(hunter);
            },
            buf -> {
                String name = buf.readUtf();
                int stars = buf.readVarInt();
                boolean captured = buf.readBoolean();
                long elapsed = buf.readVarLong();
                int limit = buf.readVarInt();
                int base = buf.readVarInt();
                int bonus = buf.readVarInt();
                int coins = buf.readVarInt();
                int oldPts = buf.readVarInt();
                int newPts = buf.readVarInt();
                int oldRank = buf.readVarInt();
                int newRank = buf.readVarInt();
                int rankStart = buf.readVarInt();
                int rankEnd = buf.readVarInt();
                List<ItemStack> box = readItems(buf);
                List<ItemStack> capture = readItems(buf);
                List<ItemStack> carves = readItems(buf);
                // portions is the broken-part count read from the wire; it sizes the list and
                // bounds the loop.
                int portions = buf.readVarInt();
                List<String> parts = new ArrayList<>(portions);
                for (int i = 0; i < portions; i++) parts.add(buf.readUtf());
                int hunters = buf.readVarInt();
                List<String> contributions = new ArrayList<>(hunters);
                for (int i = 0; i < hunters; i++) contributions.add(buf.readUtf());
                // The constructor arguments follow the record's component order; swapping two
                // same-typed locals here would compile and silently swap the fields.
                return new HuntResultsPayload(name, stars, captured, elapsed, limit, base, bonus, coins,
                        oldPts, newPts, oldRank, newRank, rankStart, rankEnd, box, capture, carves, parts,
                        contributions);
            });

    /**
     * Each stack goes through OPTIONAL_STREAM_CODEC, which also accepts empty stacks, so a list
     * may hold ItemStack.EMPTY entries without failing the encode.
     */
    private static void writeItems(RegistryFriendlyByteBuf buf, List<ItemStack> items) {
        buf.writeVarInt(items.size());
        for (ItemStack stack : items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
    }

    /**
     * Reads the count written by writeItems, then decodes that many stacks; a count of 0 gives an
     * empty list.
     */
    private static List<ItemStack> readItems(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<ItemStack> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        return out;
    }

    /**
     * Returns the shared TYPE constant so every instance reports the same id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

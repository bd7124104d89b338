/*
 * Builds and transports a per-player snapshot of hunt progress, story objective and open
 * deliveries. On the server, of() reads the player's HuntState and the hunt's HuntDefinition,
 * works out the compass target and party lines, and asks the story and delivery services for their
 * parts. STREAM_CODEC then flattens the record, including the nested party and delivery lists, and
 * the decoder rebuilds it in the same field order. Positions travel as packed BlockPos longs, and
 * text travels only as keys and ids.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.hunt.HuntDefinition;
import com.zenvoza.wildhunt.hunt.HuntManager;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryDefinition;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryManager;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryService;
import com.zenvoza.wildhunt.story.StoryData;
import com.zenvoza.wildhunt.story.StoryManager;
import com.zenvoza.wildhunt.story.StoryService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * One player's hunt state: the active hunt, the teammates, the story's current objective and the
 * open deliveries. The wire carries translation keys and ids, never localized text.
 */
public record HuntStatePayload(boolean active, String nameKey, int stars, long ticksLeft,
                               int tracksFound, int tracksTotal, int tracksToReveal, boolean lairRevealed,
                               boolean monsterSpawned, long lairPos, int rankPoints,
                               boolean hasCompassTarget, long compassTarget, long concludeTicks, int carts,
                               List<PartyMember> party,
                               String storyTitleKey, int storyChapterNumber, String storyObjectiveKey,
                               String storyObjectiveArg,
                               List<Delivery> deliveries) implements CustomPacketPayload {

    /** A teammate's health line. */
    public record PartyMember(String name, float health, float maxHealth, boolean dead) {}

    /** One listed order item with how many the player has and how many are needed. */
    public record Want(String itemId, int have, int need) {}

    /** One open delivery and its wanted items. */
    public record Delivery(String nameKey, java.util.List<Want> wants) {
        /** True when every want is met. */
        public boolean ready() {
            // An empty wants list counts as ready; with have 3 and need 5 on any want the result
            // is false.
            for (Want w : wants) if (w.have() < w.need()) return false;
            return true;
        }
    }

    /**
     * The id wildhunt:hunt_state returned by type() for this payload.
     */
    public static final Type<HuntStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "hunt_state"));

    /**
     * The decoder builds the record in one constructor call and relies on Java evaluating
     * arguments left to right, so the reads happen in parameter order and must mirror the write
     * order here exactly, with readParty and readDeliveries consuming their nested blocks in
     * place.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HuntStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBoolean(payload.active);
                buf.writeUtf(payload.nameKey);
                buf.writeVarInt(payload.stars);
                buf.writeVarLong(payload.ticksLeft);
                buf.writeVarInt(payload.tracksFound);
                buf.writeVarInt(payload.tracksTotal);
                buf.writeVarInt(payload.tracksToReveal);
                buf.writeBoolean(payload.lairRevealed);
                buf.writeBoolean(payload.monsterSpawned);
                // lairPos is written with fixed-width writeLong, as is compassTarget below, so
                // both reads must use readLong; a null lair is sent as 0.
                buf.writeLong(payload.lairPos);
                buf.writeVarInt(payload.rankPoints);
                // hasCompassTarget is sent separately because compassTarget is 0 both when there
                // is no target and for a target at the packed position of origin.
                buf.writeBoolean(payload.hasCompassTarget);
                buf.writeLong(payload.compassTarget);
                // concludeTicks is -1 when the hunt is not concluding; as a VarLong that negative
                // value takes the full ten bytes.
                buf.writeVarLong(payload.concludeTicks);
                buf.writeVarInt(payload.carts);
                // The party block is a count, then name, health, max health and dead flag for each
                // member, matching readParty.
                buf.writeVarInt(payload.party.size());
                for (PartyMember m : payload.party) {
                    buf.writeUtf(m.name());
                    buf.writeFloat(m.health());
                    buf.writeFloat(m.maxHealth());
                    buf.writeBoolean(m.dead());
                }
                buf.writeUtf(payload.storyTitleKey);
                buf.writeVarInt(payload.storyChapterNumber);
                buf.writeUtf(payload.storyObjectiveKey);
                buf.writeUtf(payload.storyObjectiveArg);
                // Deliveries nest two levels: a delivery count, then per delivery its name key, a
                // want count and each want's item id, have and need, matching readDeliveries.
                buf.writeVarInt(payload.deliveries.size());
                for (Delivery d : payload.deliveries) {
                    buf.writeUtf(d.nameKey());
                    buf.writeVarInt(d.wants().size());
                    for (Want w : d.wants()) {
                        buf.writeUtf(w.itemId());
                        buf.writeVarInt(w.have());
                        buf.writeVarInt(w.need());
                    }
                }
            },
            buf -> new HuntStatePayload(
                    buf.readBoolean(), buf.readUtf(), buf.readVarInt(), buf.readVarLong(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(),
                    buf.readBoolean(), buf.readLong(), buf.readVarInt(), buf.readBoolean(),
                    buf.readLong(), buf.readVarLong(), buf.readVarInt(), readParty(buf),
                    buf.readUtf(), buf.readVarInt(), buf.readUtf(), buf.readUtf(),
                    readDeliveries(buf)));

    /**
     * Mirrors the delivery block written above; each wants list is read in full before its
     * Delivery is added.
     */
    private static List<Delivery> readDeliveries(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<Delivery> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String name = buf.readUtf();
            List<Want> wants = new ArrayList<>();
            int m = buf.readVarInt();
            for (int j = 0; j < m; j++) wants.add(new Want(buf.readUtf(), buf.readVarInt(), buf.readVarInt()));
            out.add(new Delivery(name, wants));
        }
        return out;
    }

    /**
     * Reads the member fields in the writer's order: name, health, max health, dead.
     */
    private static List<PartyMember> readParty(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        List<PartyMember> party = new ArrayList<>(n);
        for (int i = 0; i < n; i++) party.add(new PartyMember(buf.readUtf(), buf.readFloat(), buf.readFloat(), buf.readBoolean()));
        return party;
    }

    /** Without an active hunt only the rank points, the story line and the deliveries are filled in. */
    public static HuntStatePayload of(ServerPlayer player, HuntState s, @Nullable HuntDefinition def) {
        // With no definition or no active hunt, hunt fields are zeroed, the party is empty, there
        // is no compass target and concludeTicks is -1; only rank points, story and deliveries
        // carry data.
        if (def == null || !s.hasActiveHunt()) {
            String[] story = storyLine(s);
            // The chapter index is sent plus one, so stored chapter 0 goes out as 1.
            return new HuntStatePayload(false, "", 0, 0, 0, 0, 0, false, false,
                    0, s.getRankPoints(), false, 0, -1, 0, List.of(), story[0], s.getStoryChapter() + 1, story[1], story[2],
                    DeliveryService.lines(player, s));
        }
        // Time left is the deadline minus the current game time, floored at 0: a deadline of 12000
        // at game time 12500 gives 0 rather than -500.
        long left = Math.max(0, s.getDeadline() - player.serverLevel().getGameTime());
        BlockPos lair = s.getLair();
        // May be null, which the constructor call below turns into hasCompassTarget false and a
        // packed position of 0.
        BlockPos target = compassTargetFor(player, s);
        // When concluding, the remaining ticks are computed and floored at 0 the same way as the
        // deadline; otherwise -1 marks no countdown.
        return new HuntStatePayload(true, def.nameKey(), def.stars(), left,
                s.getTracksFound(), def.tracks(), def.tracksToReveal(),
                s.isLairRevealed(), s.isMonsterSpawned(), lair == null ? 0 : lair.asLong(),
                s.getRankPoints(), target != null, target == null ? 0 : target.asLong(),
                s.isConcluding() ? Math.max(0, s.getConcludeAt() - player.serverLevel().getGameTime()) : -1,
                s.getCarts(), partyMembers(player), storyLine(s)[0], s.getStoryChapter() + 1, storyLine(s)[1], storyLine(s)[2],
                DeliveryService.lines(player, s));
    }

    /** {@code [chapterTitleKey, objectiveKey, objectiveArg]}. */
    private static String[] storyLine(HuntState s) {
        // Returns three empty strings when either the chapter index or the current step has no
        // match, so the client gets blank story fields rather than an error.
        StoryData.Chapter chapter = StoryManager.chapter(s.getStoryChapter());
        StoryData.Step step = StoryService.currentStep(s);
        if (chapter == null || step == null) return new String[]{"", "", ""};
        // A talk step builds its argument key by wrapping the step's npc value, giving
        // npc.wildhunt.<npc>.name.
        if (step.isTalk()) return new String[]{chapter.titleKey(),
                "story.wildhunt.objective.talk", "npc.wildhunt." + step.npc() + ".name"};
        // A deliver step looks up the order by id; a missing id or unknown order leaves the
        // argument blank.
        if (step.isDeliver()) {
            // Missing ids show blank.
            DeliveryDefinition order = step.delivery() == null ? null : DeliveryManager.INSTANCE.get(step.delivery());
            return new String[]{chapter.titleKey(),
                    "story.wildhunt.objective.deliver", order == null ? "" : order.nameKey()};
        }
        // Any step that is neither talk nor deliver is treated as a hunt step, and its argument is
        // the hunt's name key or blank when unknown.
        HuntDefinition def = step.hunt() == null ? null : HuntManager.INSTANCE.get(step.hunt());
        return new String[]{chapter.titleKey(),
                "story.wildhunt.objective.hunt", def == null ? "" : def.nameKey()};
    }

    /** The player's party members, the player left out. */
    private static List<PartyMember> partyMembers(ServerPlayer player) {
        List<PartyMember> out = new ArrayList<>();
        // The player is skipped by reference identity, so only other members of HuntService.party
        // appear in the list.
        for (ServerPlayer member : HuntService.party(player)) {
            if (member == player) continue;
            out.add(new PartyMember(member.getName().getString(), member.getHealth(),
                    member.getMaxHealth(), member.isDeadOrDying()));
        }
        return out;
    }

    /**
     * Where the compass points: the monster, or its last known position when it isn't loaded;
     * then the lair once revealed or the monster spawned; otherwise the nearest track.
     */
    @Nullable
    private static BlockPos compassTargetFor(ServerPlayer player, HuntState s) {
        // A live monster entity in the player's level wins; if it cannot be found, the last known
        // position is used when one was recorded.
        if (s.isMonsterSpawned() && s.getMonsterId() != null) {
            Entity monster = player.serverLevel().getEntity(s.getMonsterId());
            if (monster != null) return monster.blockPosition();
            if (s.getLastKnown() != null) return s.getLastKnown();
        }
        // Once the lair is revealed or the monster has spawned, the lair is the target even when
        // no monster position is available; a null lair means no target.
        if (s.isLairRevealed() || s.isMonsterSpawned()) return s.getLair();
        BlockPos from = player.blockPosition();
        BlockPos best = nearest(s.getPlacedTracks(), from);
        // Placed tracks are searched first; the raw track points are tried only when no placed
        // track is found, for example when that list is empty.
        if (best == null) best = nearest(s.getTrackPoints(), from);
        return best;
    }

    @Nullable
    private static BlockPos nearest(List<BlockPos> points, BlockPos from) {
        // Compares squared horizontal distance and ignores Y; strict less-than keeps the first of
        // equal candidates, so from (0,64,0) the points (3,70,4) and (5,0,0), both at 25, yield
        // (3,70,4). An empty list returns null.
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos p : points) {
            double dx = p.getX() - from.getX(), dz = p.getZ() - from.getZ();
            double d = dx * dx + dz * dz;
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    /**
     * Returns the shared TYPE constant so every instance reports the same id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

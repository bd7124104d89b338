/*
 * Tracks each player's story chapter and step in their HuntState and moves it forward when a
 * matching delivery or hunt completes, or when a dialogue or cutscene runs an "advance" action.
 * Talk steps open a dialogue. Each node shown is sent to the client and remembered per player, so
 * that only a choice for that exact node is accepted. Choices run colon-separated action strings
 * and then show the next node or close the dialogue. Cutscenes close any open dialogue, send their
 * shots to the client and schedule server-side effects through StoryEvents. The nearest guild NPC
 * is bound to the conversation so it can gesture and present items.
 */
package com.zenvoza.wildhunt.story;

import com.google.gson.JsonObject;
import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.entity.npc.GuildNpcEntity;
import com.zenvoza.wildhunt.entity.npc.GuildReceptionistEntity;
import com.zenvoza.wildhunt.entity.npc.SmithyEntity;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryService;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.network.CutscenePayload;
import com.zenvoza.wildhunt.network.DialoguePayload;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.smithy.SmithyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Story progression, state transitions and dialogue playback. Story steps
 * advance either through a system hook (delivery turn-in, hunt completion) or
 * through the {@code advance} action of a dialogue node or cutscene effect.
 */
public final class StoryService {
    private StoryService() {}

    /**
     * The chapter index counts past the last chapter once the story is done, so any index at or
     * above the chapter count means finished.
     */
    public static boolean isFinished(HuntState s) {
        return s.getStoryChapter() >= StoryManager.chapters().size();
    }

    /**
     * Returns null when the chapter index is past the end, or when the step index falls outside
     * that chapter's steps, so callers treat a finished or corrupt state as "no active step".
     */
    @Nullable
    public static StoryData.Step currentStep(HuntState s) {
        StoryData.Chapter c = StoryManager.chapter(s.getStoryChapter());
        if (c == null || s.getStoryStep() < 0 || s.getStoryStep() >= c.steps().size()) return null;
        return c.steps().get(s.getStoryStep());
    }

    /** Advances to the next step; entering a new chapter resets the step counter. */
    public static void advance(ServerPlayer player) {
        // The step index is bumped first and wraps into the next chapter only when it runs off the
        // end. For example, with 3 steps and step 2, it becomes 3, which is >= 3, so the chapter
        // is incremented and the step reset to 0.
        HuntState s = HuntService.state(player);
        StoryData.Chapter c = StoryManager.chapter(s.getStoryChapter());
        if (c == null) return; // game already finished
        s.setStoryStep(s.getStoryStep() + 1);
        if (s.getStoryStep() >= c.steps().size()) {
            s.setStoryChapter(s.getStoryChapter() + 1);
            s.setStoryStep(0);
            player.sendSystemMessage(Component.translatable("story.wildhunt.chapter_complete",
                    Component.translatable(c.titleKey())).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1f, 0.9f);
            StoryData.Chapter next = StoryManager.chapter(s.getStoryChapter());
            if (next != null) {
                player.sendSystemMessage(Component.translatable("story.wildhunt.chapter_begin",
                        s.getStoryChapter() + 1, Component.translatable(next.titleKey())).withStyle(ChatFormatting.GOLD));
            } else {
                player.sendSystemMessage(Component.translatable("story.wildhunt.finished")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
            }
        }
        HuntService.sync(player);
        DeliveryService.ensureStoryOrder(player);
    }

    // ---- system advancement hooks --------------------------------------

    public static void onDeliveryCompleted(ServerPlayer player, ResourceLocation deliveryId) {
        // Only a deliver step naming this exact delivery advances the story; completions for other
        // deliveries, or while a different kind of step is active, are ignored.
        StoryData.Step step = currentStep(HuntService.state(player));
        if (step != null && step.isDeliver() && deliveryId.equals(step.delivery())) advance(player);
    }

    public static void onHuntCompleted(ServerPlayer player, ResourceLocation huntId) {
        // Mirrors the delivery hook: the story moves on only when the active step is a hunt step
        // for this very hunt id.
        StoryData.Step step = currentStep(HuntService.state(player));
        if (step != null && step.isHunt() && huntId.equals(step.hunt())) advance(player);
    }

    /** Whether {@code huntId} belongs to a chapter the player has not reached yet. */
    public static boolean isHuntLocked(HuntState s, ResourceLocation huntId) {
        // A negative chapter marks a hunt outside the story, which is never locked. For example, a
        // hunt in chapter 2 is locked while the player is in chapter 1, and open from chapter 2
        // on.
        int chapter = StoryManager.chapterOfHunt(huntId);
        return chapter >= 0 && s.getStoryChapter() < chapter;
    }

    /** The story chapter a hunt belongs to. */
    public static int chapterFor(ResourceLocation huntId) {
        // Returns the same value as StoryManager.chapterOfHunt, including its negative result for
        // hunts that belong to no chapter.
        return StoryManager.chapterOfHunt(huntId);
    }

    // ---- dialogue playback ---------------------------------------------

    /** Starts the current talk step's dialogue when its NPC is spoken to. */
    public static boolean onTalk(ServerPlayer player, String npc) {
        // Returns false without side effects unless the active step is a talk step for this NPC
        // with a resolvable dialogue; on success the dialogue opens at its start node.
        HuntState s = HuntService.state(player);
        StoryData.Step step = currentStep(s);
        if (step == null || !step.isTalk() || !npc.equals(step.npc()) || step.dialogue() == null) return false;
        StoryData.Dialogue d = StoryManager.dialogue(step.dialogue());
        if (d == null) {
            WildHunt.LOGGER.warn("Story step points at missing dialogue {}", step.dialogue());
            return false;
        }
        show(player, d, d.start());
        return true;
    }

    /** Entity id of the NPC currently talking with each player. */
    private static final Map<UUID, Integer> TALKING = new HashMap<>();

    /** Dialogue and node last shown to each player, awaiting a choice. */
    private static final Map<UUID, String> SHOWN = new HashMap<>();

    /**
     * The newline separator joins dialogue id and node name into one comparable string, so a
     * single map entry records both parts of the node awaiting a choice.
     */
    private static String shownKey(String dialogueId, String nodeName) {
        return dialogueId + "\n" + nodeName;
    }

    /**
     * The stored entity id is resolved in the player's current level on each call, so a removed
     * NPC, or one that is no longer a GuildNpcEntity, reads as null rather than as a stale
     * reference.
     */
    @Nullable
    private static GuildNpcEntity talkingNpc(ServerPlayer player) {
        Integer id = TALKING.get(player.getUUID());
        return id != null && player.serverLevel().getEntity(id) instanceof GuildNpcEntity npc ? npc : null;
    }

    /**
     * Chooses the NPC class from the speaker key, so that any key containing "smithy" means the
     * smithy and everything else the receptionist. It then takes the nearest one within the
     * player's box grown by 8 blocks, comparing squared distances. If none is found, nothing is
     * recorded and the dialogue runs without an NPC.
     */
    private static void engage(ServerPlayer player, StoryData.Dialogue d) {
        Class<? extends GuildNpcEntity> type = d.speakerKey().contains("smithy")
                ? SmithyEntity.class : GuildReceptionistEntity.class;
        GuildNpcEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (GuildNpcEntity npc : player.serverLevel().getEntitiesOfClass(
                type, player.getBoundingBox().inflate(8))) {
            double dist = npc.distanceToSqr(player);
            if (dist < bestD) { bestD = dist; best = npc; }
        }
        if (best != null) {
            best.startTalking(player);
            TALKING.put(player.getUUID(), best.getId());
        }
    }

    /**
     * The map entry is removed even when the NPC can no longer be found, so a later show call will
     * engage afresh.
     */
    private static void disengage(ServerPlayer player) {
        GuildNpcEntity npc = talkingNpc(player);
        if (npc != null) npc.stopTalking();
        TALKING.remove(player.getUUID());
    }

    /**
     * An unknown node name ends the conversation: the pending choice is cleared, the client is
     * told to close and the NPC released. This is also how a choice pointing at a missing node
     * ends the dialogue.
     */
    private static void show(ServerPlayer player, StoryData.Dialogue d, String nodeName) {
        StoryData.Node node = d.node(nodeName);
        if (node == null) {
            SHOWN.remove(player.getUUID());
            PacketDistributor.sendToPlayer(player, DialoguePayload.closing());
            disengage(player);
            return;
        }
        // Engages only when no NPC is bound yet, so following nodes keep the same speaker rather
        // than re-picking the nearest one.
        if (talkingNpc(player) == null) engage(player, d);
        GuildNpcEntity npc = talkingNpc(player);
        if (npc != null && !node.anim().isEmpty()) npc.gesture(node.anim());
        List<String> choices = new ArrayList<>();
        for (StoryData.Choice c : node.choices()) choices.add(c.textKey());
        PacketDistributor.sendToPlayer(player, new DialoguePayload(
                d.id().toString(), node.id(), d.speakerKey(), node.lineKeys(), choices, false));
        // The node is recorded as awaiting a choice before its actions run, so an action that
        // shows another node replaces this entry with its own.
        SHOWN.put(player.getUUID(), shownKey(d.id().toString(), node.id()));
        // Actions run after the payload is sent, so an action that closes the dialogue or opens
        // another screen takes effect over the node just shown.
        for (String action : node.actions()) run(player, action);
    }

    public static void choose(ServerPlayer player, String dialogueId, String nodeName, int index) {
        // Rejects any request that does not name the node last shown to this player, such as a
        // repeated or outdated client packet.
        if (dialogueId == null || nodeName == null
                || !shownKey(dialogueId, nodeName).equals(SHOWN.get(player.getUUID()))) return;
        // The pending entry is consumed before anything else, so each shown node accepts at most
        // one choice.
        SHOWN.remove(player.getUUID());
        ResourceLocation id = ResourceLocation.tryParse(dialogueId);
        StoryData.Dialogue d = id == null ? null : StoryManager.dialogue(id);
        StoryData.Node node = d == null ? null : d.node(nodeName);
        if (node == null) return;
        // An out-of-range index closes the dialogue instead of failing, which also covers a client
        // sending -1 to leave.
        if (index < 0 || index >= node.choices().size()) {
            PacketDistributor.sendToPlayer(player, DialoguePayload.closing());
            disengage(player);
            return;
        }
        StoryData.Choice choice = node.choices().get(index);
        GuildNpcEntity npc = talkingNpc(player);
        if (npc != null && !choice.anim().isEmpty()) npc.gesture(choice.anim());
        for (String action : choice.actions()) run(player, action);
        // A blank next value ends the dialogue. So does "end" when the dialogue defines no node of
        // that name; if an "end" node exists, it is shown like any other.
        if (choice.next() == null || choice.next().isEmpty() || ("end".equals(choice.next()) && d.node("end") == null)) {
            PacketDistributor.sendToPlayer(player, DialoguePayload.closing());
            disengage(player);
        } else {
            show(player, d, choice.next());
        }
    }

    // ---- actions --------------------------------------------------------

    private static void run(ServerPlayer player, String action) {
        // Actions have the form kind:args. Resource ids contain their own colon, so
        // "cutscene:wildhunt:intro" splits into three parts, and join rebuilds "wildhunt:intro"
        // from part 1 on.
        String[] parts = action.split(":");
        String kind = parts[0];
        // Any failure, such as a bad number, a malformed id or too few parts, is logged and
        // swallowed, so the remaining actions of the node or choice still run.
        try {
            switch (kind) {
                case "advance" -> advance(player);
                case "cutscene" -> startCutscene(player, ResourceLocation.parse(join(parts, 1)));
                case "accept_hunt" -> {
                    PacketDistributor.sendToPlayer(player, DialoguePayload.closing());
                    HuntService.accept(player, ResourceLocation.parse(join(parts, 1)));
                }
                case "accept_delivery" -> DeliveryService.accept(player, ResourceLocation.parse(join(parts, 1)));
                case "open_guild" -> {
                    disengage(player);
                    HuntService.openGuildScreen(player);
                }
                case "open_smithy" -> {
                    disengage(player);
                    SmithyService.open(player);
                }
                case "coins" -> give(player, new ItemStack(ModItems.GUILD_COIN.get(), Integer.parseInt(parts[1])));
                case "rank_points" -> {
                    HuntService.state(player).addRankPoints(Integer.parseInt(parts[1]));
                    player.sendSystemMessage(Component.translatable("story.wildhunt.rank_points", parts[1])
                            .withStyle(ChatFormatting.GOLD));
                    HuntService.sync(player);
                }
                case "give" -> {
                    // Expects namespace and path as parts 1 and 2, with an optional count as part
                    // 3. For example, "give:minecraft:bread:3" gives three bread, and an unknown
                    // item id gives nothing.
                    Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(parts[1] + ":" + parts[2])).orElse(null);
                    if (item != null) give(player, new ItemStack(item, parts.length > 3 ? Integer.parseInt(parts[3]) : 1));
                }
                case "give_if_unarmed" -> {
                    boolean armed = false;
                    // Only the main inventory list is scanned; a weapon of one of the three mod
                    // types anywhere in it counts as armed and suppresses the gift.
                    for (ItemStack st : player.getInventory().items) {
                        if (st.getItem() instanceof DualBladesItem
                                || st.getItem() instanceof GreatSwordItem
                                || st.getItem() instanceof BowgunItem) armed = true;
                    }
                    if (!armed) {
                        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(parts[1] + ":" + parts[2])).orElse(null);
                        if (item != null) give(player, new ItemStack(item));
                    }
                }
                case "flag" -> HuntService.state(player).addStoryFlag(parts[1]);
                case "sound" -> {
                    // Sound actions use volume 1.5, with an optional part 3 as pitch. For example,
                    // "sound:minecraft:block.bell.use:0.8" plays at pitch 0.8.
                    SoundEvent sound = BuiltInRegistries.SOUND_EVENT
                            .getOptional(ResourceLocation.parse(parts[1] + ":" + parts[2])).orElse(null);
                    if (sound != null) player.level().playSound(null, player.blockPosition(), sound,
                            SoundSource.NEUTRAL, 1.5f, parts.length > 3 ? Float.parseFloat(parts[3]) : 1f);
                }
                default -> WildHunt.LOGGER.warn("Unknown story action {}", action);
            }
        } catch (Exception e) {
            WildHunt.LOGGER.error("Story action {} failed: {}", action, e.toString());
        }
    }

    /**
     * Rejoins parts from the given index with colons. When from is past the end, it returns an
     * empty string, which the resource id parser then receives.
     */
    private static String join(String[] parts, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < parts.length; i++) {
            if (sb.length() > 0) sb.append(':');
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * The bound NPC, if any, visibly presents the stack before the player receives it.
     */
    private static void give(ServerPlayer player, ItemStack stack) {
        GuildNpcEntity npc = talkingNpc(player);
        if (npc != null) npc.presentItem(stack, 45);
        // Name and count are read before Inventory.add, because adding can shrink the stack as it
        // merges into slots; reading afterwards could report zero.
        Component name = stack.getHoverName();
        int count = stack.getCount();
        // Whatever the inventory could not hold is dropped at the player's feet, so the reward is
        // not lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        player.sendSystemMessage(Component.translatable("story.wildhunt.received", name, count)
                .withStyle(ChatFormatting.GRAY));
    }

    // ---- cutscenes -------------------------------------------------------

    /** Plays a cutscene: sends its shots to the client and schedules the scripted effects. */
    public static void startCutscene(ServerPlayer player, ResourceLocation id) {
        // An unknown id only logs a warning; no dialogue is closed and no effect is scheduled.
        StoryData.Cutscene c = StoryManager.cutscene(id);
        if (c == null) {
            WildHunt.LOGGER.warn("Missing cutscene {}", id);
            return;
        }
        // Any open dialogue is closed and the NPC released before the cutscene starts, so the two
        // screens never overlap.
        PacketDistributor.sendToPlayer(player, DialoguePayload.closing());
        disengage(player);
        PacketDistributor.sendToPlayer(player, new CutscenePayload(id.toString(), c.shots()));
        // Each effect is scheduled at its own time and captures the player and effect, so effects
        // fire in timing order regardless of list order.
        for (StoryData.Effect e : c.effects()) {
            StoryEvents.schedule(player, e.at(), () -> runEffect(player, e));
        }
    }

    /**
     * Positions are read from the player when the effect fires, not when the cutscene started, so
     * effects follow a moving player.
     */
    private static void runEffect(ServerPlayer player, StoryData.Effect e) {
        ServerLevel level = player.serverLevel();
        JsonObject p = e.params();
        double x = player.getX(), y = player.getY(), z = player.getZ();
        switch (e.type()) {
            case "lightning" -> {
                int count = GsonHelper.getAsInt(p, "count", 1);
                double radius = GsonHelper.getAsFloat(p, "radius", 12f);
                for (int i = 0; i < count; i++) {
                    // Each bolt lands at a random angle, between half the radius and the full
                    // radius away. With the default radius of 12, that is 6 to 12 blocks from the
                    // player.
                    double a = level.random.nextDouble() * Math.PI * 2;
                    double d = radius * (0.5 + level.random.nextDouble() * 0.5);
                    int bx = (int) Math.round(x + Math.cos(a) * d);
                    int bz = (int) Math.round(z + Math.sin(a) * d);
                    // The height comes from the motion-blocking heightmap, so bolts strike the top
                    // surface. The +0.5 below centres each one on its block.
                    int by = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
                    LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
                    if (bolt != null) {
                        bolt.moveTo(bx + 0.5, by, bz + 0.5);
                        bolt.setVisualOnly(true); // thunder without fire
                        level.addFreshEntity(bolt);
                    }
                }
            }
            case "sound" -> {
                SoundEvent sound = BuiltInRegistries.SOUND_EVENT
                        .getOptional(ResourceLocation.parse(GsonHelper.getAsString(p, "sound"))).orElse(null);
                if (sound != null) level.playSound(null, x, y, z, sound, SoundSource.AMBIENT,
                        GsonHelper.getAsFloat(p, "volume", 2f), GsonHelper.getAsFloat(p, "pitch", 1f));
            }
            case "weather" -> {
                boolean thunder = GsonHelper.getAsBoolean(p, "thunder", false);
                // Rain defaults to the thunder flag, so a thunder-only effect also brings rain.
                // With rain on, clear time is 0 and the rain lasts for the given ticks; otherwise
                // the sky stays clear for that long.
                boolean rain = GsonHelper.getAsBoolean(p, "rain", thunder);
                int ticks = GsonHelper.getAsInt(p, "ticks", 600);
                if (rain) level.setWeatherParameters(0, ticks, true, thunder);
                else level.setWeatherParameters(ticks, 0, false, false);
            }
            case "particles" -> {
                ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE
                        .getOptional(ResourceLocation.parse(GsonHelper.getAsString(p, "particle", "minecraft:ash"))).orElse(null);
                double radius = GsonHelper.getAsFloat(p, "radius", 10f);
                // Only particle types that are their own options can be sent without extra data.
                // Any other type, or an unknown id, falls back to ash with the default speed.
                if (type instanceof ParticleOptions options) {
                    // Particles spawn 2 blocks above the player, spread by the radius horizontally
                    // and by half of it vertically.
                    level.sendParticles(options, x, y + 2, z, GsonHelper.getAsInt(p, "count", 200),
                            radius, radius * 0.5, radius, GsonHelper.getAsFloat(p, "speed", 0.02f));
                } else {
                    level.sendParticles(ParticleTypes.ASH, x, y + 2, z, GsonHelper.getAsInt(p, "count", 200),
                            radius, radius * 0.5, radius, 0.02);
                }
            }
            case "shake" -> PacketDistributor.sendToPlayer(player, new ScreenShakePayload(x, y, z,
                    GsonHelper.getAsFloat(p, "strength", 0.5f), GsonHelper.getAsInt(p, "ticks", 20), 64));
            // Lets a cutscene move the story on by itself, taking the same path as a dialogue's
            // advance action.
            case "advance" -> advance(player);
            default -> WildHunt.LOGGER.warn("Unknown cutscene effect {}", e.type());
        }
    }
}

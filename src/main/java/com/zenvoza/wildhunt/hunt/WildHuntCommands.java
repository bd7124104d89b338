/*
 * Registers two command roots each time the command event fires. The first is /guildhub, open to
 * every source, which sends the guild hub list to the calling player. The second is /wildhunt,
 * limited to permission level 2, whose branches hand off to lair building, turf wars, the hall
 * subtree, siege status and reset, and direct edits of the caller's hunter rank, rank points and
 * story position. Every branch that edits hunter data first gets the player's HuntState from
 * HuntService.state, changes it, and then calls HuntService.sync.
 */
package com.zenvoza.wildhunt.hunt;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zenvoza.wildhunt.hall.HallCommands;
import com.zenvoza.wildhunt.hub.GuildHub;
import com.zenvoza.wildhunt.siege.SiegeData;
import com.zenvoza.wildhunt.siege.SiegeService;
import com.zenvoza.wildhunt.story.StoryData;
import com.zenvoza.wildhunt.story.StoryManager;
import com.zenvoza.wildhunt.turf.TurfWars;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Wild Hunt commands: the guild hub list, plus the op-only /wildhunt admin tree. */
@EventBusSubscriber(modid = "wildhunt")
public final class WildHuntCommands {
    /**
     * Never instantiated; the class only carries the static event handler and its helper.
     */
    private WildHuntCommands() {}

    /**
     * Runs through the EventBusSubscriber annotation and registers both trees on the dispatcher
     * that the event supplies.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // /guildhub is open to all.
        event.getDispatcher().register(Commands.literal("guildhub")
                .executes(ctx -> {
                    // getPlayerOrException throws a CommandSyntaxException for a non-player
                    // source, so the command fails there instead of sending anything.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    GuildHub.sendList(player);
                    return 1;
                }));

        // The requires check applies to the whole tree, so every subcommand below, including the
        // hall branch from HallCommands.tree, needs permission level 2.
        event.getDispatcher().register(Commands.literal("wildhunt")
                .requires(src -> src.hasPermission(2))
                // /wildhunt lair <kind> — build a lair 48 blocks ahead, nest
                // facing back toward you.
                .then(Commands.literal("lair")
                        .then(Commands.argument("kind", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The raw word goes to Kind.parse unchanged, so which names
                                    // are accepted is decided there.
                                    LairBuilder.Kind kind = LairBuilder.Kind.parse(
                                            StringArgumentType.getString(ctx, "kind"));
                                    Direction facing = player.getDirection();
                                    // The center is 48 blocks along the player's facing at foot
                                    // height. For example, a player at (0, 64, 0) facing east gets
                                    // center (48, 64, 0), and the nest is built facing west, back
                                    // toward the player.
                                    BlockPos center = player.blockPosition().relative(facing, 48);
                                    // build returns the nest position, and the success message
                                    // prints it in short form.
                                    BlockPos nest = LairBuilder.build(
                                            player.serverLevel(), center, kind, facing.getOpposite());
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Built " + kind + " lair, nest at " + nest.toShortString()), true);
                                    return 1;
                                })))
                // /wildhunt turf start|stop|intruder — admin controls for turf wars.
                .then(Commands.literal("turf")
                        .then(Commands.literal("start").executes(ctx -> {
                            // forceStart and forceIntruder return the text to show, and it is
                            // echoed unchanged. The true flag on sendSuccess also broadcasts it to
                            // other operators.
                            String said = TurfWars.forceStart(
                                    ctx.getSource().getPlayerOrException());
                            ctx.getSource().sendSuccess(() -> Component.literal(said), true);
                            return 1;
                        }))
                        .then(Commands.literal("stop").executes(ctx -> {
                            // stopAll returns how many turf wars it ended, and only that count is
                            // reported.
                            int n = TurfWars.stopAll();
                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("Stopped " + n + " turf war(s)"), true);
                            return 1;
                        }))
                        .then(Commands.literal("intruder").executes(ctx -> {
                            String said = TurfWars.forceIntruder(
                                    ctx.getSource().getPlayerOrException());
                            ctx.getSource().sendSuccess(() -> Component.literal(said), true);
                            return 1;
                        })))
                // /wildhunt hall … — see HallCommands.
                .then(HallCommands.tree())
                // /wildhunt rank <n> — set your Hunter rank directly.
                .then(Commands.literal("rank")
                        .then(Commands.argument("rank", IntegerArgumentType.integer(1, HuntState.RANK_POINTS.length))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    int rank = IntegerArgumentType.getInteger(ctx, "rank");
                                    HuntState state = HuntService.state(player);
                                    // Because only addRankPoints is available, the rank is set by
                                    // adding the gap between the target rank's threshold and the
                                    // current points. With 150 points and a threshold of 100, it
                                    // adds -50 and lands exactly on the threshold. The argument
                                    // range of 1 to RANK_POINTS.length keeps rank - 1 a valid
                                    // index.
                                    state.addRankPoints(HuntState.RANK_POINTS[rank - 1] - state.getRankPoints());
                                    HuntService.sync(player);
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Hunter rank set to " + rank + " (" + state.getRankPoints() + " points)"), true);
                                    return 1;
                                })))
                // /wildhunt rankpoints <n> — add (or, negative, remove) rank points;
                // floors at zero.
                .then(Commands.literal("rankpoints")
                        .then(Commands.argument("points", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    int points = IntegerArgumentType.getInteger(ctx, "points");
                                    HuntState state = HuntService.state(player);
                                    // Math.max caps a removal at the current total, so points
                                    // never drop below zero. With 30 points, an argument of -50
                                    // adds max(-50, -30) = -30 and leaves 0.
                                    state.addRankPoints(Math.max(points, -state.getRankPoints()));
                                    HuntService.sync(player);
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Rank points: " + state.getRankPoints() + " (rank " + state.getRank() + ")"), true);
                                    return 1;
                                })))
                // /wildhunt siege [reset|reset_island] — bare: siege status, then
                // the top five hunters. reset_island also rebuilds the island.
                .then(Commands.literal("siege")
                        .executes(ctx -> {
                            // The status component is built inside the supplier from the server
                            // the command runs on.
                            ctx.getSource().sendSuccess(
                                    () -> SiegeService.status(ctx.getSource().getServer()), false);
                            for (String row : SiegeData.get(ctx.getSource().getServer()).leaderboard(5)) {
                                // Each leaderboard row is a name and a value joined by a pipe. The
                                // pipe is escaped because split takes a regular expression.
                                String[] r = row.split("\\|");
                                ctx.getSource().sendSuccess(
                                        () -> Component.literal("  " + r[0] + ": " + r[1]), false);
                            }
                            return 1;
                        })
                        .then(Commands.literal("reset").executes(ctx -> {
                            // Passing false resets the siege but keeps the current island.
                            SiegeService.reset(ctx.getSource().getServer(), false);
                            ctx.getSource().sendSuccess(() ->
                                    Component.literal("The Sovereign is whole again"), true);
                            return 1;
                        }))
                        .then(Commands.literal("reset_island").executes(ctx -> {
                            // Passing true also clears the island, so the next contract builds a
                            // fresh one.
                            SiegeService.reset(ctx.getSource().getServer(), true);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "The siege is reset; the next contract builds a new island"), true);
                            return 1;
                        })))
                // /wildhunt story <chapter> [step] — set your place in the story
                // (1-based chapter; one past the last finishes it).
                .then(Commands.literal("story")
                        .then(Commands.argument("chapter", IntegerArgumentType.integer(1, 32))
                                .executes(ctx -> setStory(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "chapter"), 0))
                                .then(Commands.argument("step", IntegerArgumentType.integer(0, 32))
                                        .executes(ctx -> setStory(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "chapter"),
                                                IntegerArgumentType.getInteger(ctx, "step")))))));
    }

    /**
     * Converts the 1-based chapter to a stored 0-based index. The value one past the last chapter
     * is allowed and means finished. With 5 chapters, chapter 6 stores index 5 and reports
     * finished, while chapter 7 is refused and returns 0.
     */
    private static int setStory(CommandSourceStack source,
                                int chapter, int step) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int chapters = StoryManager.chapters().size();
        // The argument allows up to 32, so this check ties the real upper bound to the loaded
        // chapter count.
        if (chapter > chapters + 1) {
            source.sendFailure(Component.literal("There are " + chapters + " chapters; use "
                    + (chapters + 1) + " for 'story finished'"));
            return 0;
        }
        HuntState state = HuntService.state(player);
        state.setStoryChapter(chapter - 1);
        // The step is stored as given, limited only by its argument range of 0 to 32.
        state.setStoryStep(step);
        HuntService.sync(player);
        StoryData.Chapter c =
                StoryManager.chapter(chapter - 1);
        source.sendSuccess(() -> Component.literal(c == null
                ? "Story set to finished"
                : "Story set to chapter " + chapter + " (" + Component.translatable(c.titleKey()).getString()
                + "), step " + step), true);
        return 1;
    }
}

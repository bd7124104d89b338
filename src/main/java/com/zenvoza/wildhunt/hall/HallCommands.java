/*
 * Runs the Guild Hall debugging commands and a layout self-test that needs no placed blocks. Each
 * `hall` subcommand other than `selftest` first finds the hall around the commanding player
 * through `here`, and stops with result 0 when there is none. `selfTest` checks plot layout, frame
 * transforms and reserves against the loaded structure templates under every rotation. It is
 * called at server start, where problems are logged, and from `hall selftest`, where problems go
 * to the sender.
 */
package com.zenvoza.wildhunt.hall;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zenvoza.wildhunt.WildHunt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * {@code hall ...}: debugging commands for the Guild Hall builder, and the
 * self-test that runs whenever the server starts.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class HallCommands {
    private HallCommands() {
    }

    /**
     * Once per server start, check that the plot layout is sound and that its
     * frames agree with where the game itself places the templates, logging
     * every problem found. The same check runs on {@code hall selftest}.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // The test runs against the overworld's structure manager, so templates missing from
        // loaded data are silently skipped by the frame checks.
        List<String> problems = selfTest(event.getServer().overworld());
        if (problems.isEmpty()) {
            WildHunt.LOGGER.info("Guild Hall plot layout {} checked: {} plots, all sound",
                    1, HallPlot.values().length);
        } else {
            // Each problem gets its own error line rather than one joined message.
            for (String problem : problems) {
                WildHunt.LOGGER.error("Guild Hall plot layout: {}", problem);
            }
        }
    }

    /**
     * Brigadier returns 1 for success and 0 for failure. `check` without an argument passes null,
     * which means every facility plot. `rebuild` requires its plot argument.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("hall")
                .then(Commands.literal("info").executes(HallCommands::info))
                .then(Commands.literal("plots").executes(HallCommands::plots))
                .then(Commands.literal("check")
                        .executes(ctx -> check(ctx, null))
                        .then(Commands.argument("plot", StringArgumentType.word())
                                .executes(ctx -> check(ctx, StringArgumentType.getString(ctx, "plot")))))
                .then(Commands.literal("migrate").executes(HallCommands::migrate))
                .then(Commands.literal("selftest").executes(HallCommands::selftest))
                .then(Commands.literal("rebuild")
                        .then(Commands.argument("plot", StringArgumentType.word())
                                .executes(ctx -> {
                                    // Throws a CommandSyntaxException when the source is not a
                                    // player, such as the server console.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String plot = StringArgumentType.getString(ctx, "plot");
                                    HallBuilder.Outcome o = GuildHallService.rebuild(player, plot);
                                    // Only PLACED counts as success; every other result reports
                                    // the reason and, when known, the blocking position.
                                    if (o.result() == HallBuilder.Result.PLACED) {
                                        // Passing true here also relays the message to other
                                        // operators, unlike the plain `line` output.
                                        ctx.getSource().sendSuccess(() -> Component.literal(
                                                "Rebuilt the " + plot + " in " + PlotFrame.describe(o.box())), true);
                                        return 1;
                                    }
                                    ctx.getSource().sendFailure(Component.literal("Not rebuilt: " + o.reason()
                                            + (o.at() == null ? "" : " at " + o.at().toShortString())));
                                    return 0;
                                })));
    }

    /** The hall under the commander's feet, or a failure and null. */
    private static GuildHallData.Hall here(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Looks up by the player's block position, so standing outside every hall or building
        // gives null.
        GuildHallData.Hall hall = GuildHallService.hallAt(player.serverLevel(), player.blockPosition());
        if (hall == null) {
            ctx.getSource().sendFailure(Component.literal(
                    "No Guild Hall here. Stand inside a hall or one of its buildings."));
        }
        // Callers must test for null and return 0 themselves, because the failure message has
        // already been sent.
        return hall;
    }

    private static void line(CommandContext<CommandSourceStack> ctx, String text) {
        // Passing false keeps these listings to the sender only.
        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
    }

    /** One hall's anchor, turn, generation, record versions, main piece, and the plots built in. */
    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        GuildHallData.Hall h = here(ctx);
        if (h == null) {
            return 0;
        }
        // Null when the recorded generation number matches no known generation, shown as not yet
        // identified.
        HallGeneration gen = h.generation();

        line(ctx, "Guild Hall " + h.id);
        line(ctx, "  at " + h.dimension.location() + " " + h.anchor.toShortString() + ", turned " + h.rotation);
        line(ctx, "  generation " + h.generation + (gen == null ? " (not yet identified)" : " (" + gen + ", "
                + gen.template() + ")") + ", frozen: never rebuilt");
        line(ctx, "  record schema " + h.schema + "/2"
                + ", plot layout " + h.layout + "/1");
        line(ctx, "  main piece " + (h.mainBox == null ? "unrecorded" : PlotFrame.describe(h.mainBox)));
        line(ctx, "  built in: " + (h.builtIn.isEmpty() ? "nothing" : String.join(", ", h.builtIn)));
        return 1;
    }

    /**
     * Every plot: its state and level, where it stands, which template it was
     * built from, what blocked it, and the reserve it builds inside.
     */
    private static int plots(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        GuildHallData.Hall h = here(ctx);
        if (h == null) {
            return 0;
        }
        for (HallPlot plot : HallPlot.values()) {
            // Each plot has a state object here; its status is worked out against the plot
            // definition rather than stored alone.
            GuildHallData.PlotState p = h.plot(plot);
            GuildHallData.PlotState.Status status = p.status(plot);

            StringBuilder b = new StringBuilder(plot.id())
                    .append(": ").append(status);
            // Level, version, box and source apply only to facility plots; every plot still shows
            // its reserve below.
            if (plot.isFacility()) {
                b.append(" L").append(p.level).append("/").append(plot.maxLevel())
                        .append(" v").append(p.version);
                if (p.box != null) {
                    b.append(" in ").append(PlotFrame.describe(p.box));
                }
                // The source is only meaningful once something is built, so level 0 prints none. A
                // null source reads "unknown" when the flag says it cannot be found, else "not yet
                // known".
                if (p.level > 0) {
                    b.append(", built from ").append(p.source != null ? p.source.template().toString()
                            : p.sourceUnknown ? "unknown" : "not yet known");
                }
                if (h.isBuiltIn(plot)) {
                    b.append(" (built in)");
                }
            }
            b.append(", reserve ").append(PlotFrame.describe(plot.reserveBox(h.anchor, h.rotation)));
            if (!p.blocked.isEmpty()) {
                b.append(" | blocked: ").append(p.blocked)
                        .append(p.blockedAt == null ? "" : " at " + p.blockedAt.toShortString());
            }
            // Statuses not listed, for example any idle state, fall back to grey.
            ChatFormatting colour = switch (status) {
                case GENERATED -> ChatFormatting.GREEN;
                case BLOCKED -> ChatFormatting.RED;
                case GENERATING -> ChatFormatting.YELLOW;
                case RESERVED -> ChatFormatting.DARK_GRAY;
                default -> ChatFormatting.GRAY;
            };
            // The finished string is held in a final local so the deferred message supplier sees a
            // fixed value.
            final String text = b.toString();
            ctx.getSource().sendSuccess(() -> Component.literal(text).withStyle(colour), false);
        }
        return 1;
    }

    /** Survey where the next level of a plot would build, without building it. */
    private static int check(CommandContext<CommandSourceStack> ctx, String only)
                                                          throws CommandSyntaxException {
        GuildHallData.Hall h = here(ctx);
        if (h == null) {
            return 0;
        }
        ServerLevel level = ctx.getSource().getPlayerOrException().serverLevel();

        for (HallPlot plot : HallPlot.values()) {
            // `&&` binds tighter than `||`, so this skips non-facility plots, and also any plot
            // whose id differs when one was named. An unknown id therefore prints nothing yet
            // still returns 1.
            if (!plot.isFacility() || only != null && !plot.id().equals(only)) {
                continue;
            }
            // The survey is always of the next level. For example, a plot at level 2 with maxLevel
            // 3 plans level 3, while one already at 3 reports its top level.
            int next = h.level(plot) + 1;
            if (next > plot.maxLevel()) {
                line(ctx, plot.id() + ": at its top level");
                continue;
            }
            HallBuilder.Planned planned = HallBuilder.plan(level, h, plot, next);
            // A null plan carries a refusal instead, and no survey is made.
            if (planned.plan() == null) {
                line(ctx, plot.id() + " level " + next + ": cannot be planned: " + planned.refusal());
                continue;
            }
            // The survey only reads the world; nothing is built.
            PlotSurvey.Result r = HallBuilder.survey(level, planned.plan());
            line(ctx, plot.id() + " level " + next + " in " + PlotFrame.describe(planned.plan().box()) + ": "
                    + (r.clear() ? "clear" : "blocked, " + r.reason()
                            + (r.at() == null ? "" : " at " + r.at().toShortString())));
        }
        return 1;
    }

    /**
     * Carry a hall's record up to the current schema without generating anything,
     * and report what changed.
     */
    private static int migrate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        GuildHallData.Hall h = here(ctx);
        if (h == null) {
            return 0;
        }
        // A site is only looked up for a hall whose generation is still 0, that is, unidentified.
        GuildHallService.Site site = h.generation == 0
                ? GuildHallService.siteAt(player.serverLevel(), player.blockPosition()) : null;
        // The site's observations are passed on only when its anchor is this hall's anchor, so a
        // neighbouring site's data is never applied to this record.
        List<String> changes = HallMigrations.migrateWorld(player.serverLevel(),
                GuildHallData.get(player.server), h,
                site != null && site.anchor().equals(h.anchor) ? site.seen() : null);
        line(ctx, changes.isEmpty() ? "Guild Hall " + h.id + " is up to date; nothing changed."
                : "Guild Hall " + h.id + ": " + String.join("; ", changes));
        return 1;
    }

    private static int selftest(CommandContext<CommandSourceStack> ctx) {
        // Uses the sender's own level for the structure manager lookup.
        List<String> problems = selfTest(ctx.getSource().getLevel());
        if (problems.isEmpty()) {
            line(ctx, "Plot layout and frame transforms: all checks passed.");
            return 1;
        }
        for (String p : problems) {
            ctx.getSource().sendFailure(Component.literal(p));
        }
        return 0;
    }

    /**
     * Everything a new layout could get wrong, without placing a block. Empty
     * means every plot reserve is disjoint from every other and contains what its
     * plot builds, and every facility level's computed bounds match where the game
     * itself puts that template, under every rotation.
     */
    public static List<String> selfTest(ServerLevel level) {
        // Starts with the static layout checks. The size lookup returns null for a template the
        // structure manager does not have.
        List<String> problems = new ArrayList<>(HallPlot.validate(
                id -> level.getStructureManager().get(id).map(template -> template.getSize()).orElse(null)));

        // Frame agreement needs the templates, so check it here against the
        // loaded structure manager, under every rotation.
        BlockPos anchor = new BlockPos(1000, 64, -2000);
        // Reserves are collected afresh per rotation, since overlap depends on how the layout is
        // turned.
        for (Rotation rotation : Rotation.values()) {
            List<BoundingBox> reserves = new ArrayList<>();
            for (HallPlot plot : HallPlot.values()) {
                BoundingBox reserve = plot.reserveBox(anchor, rotation);
                // Each reserve is compared only with the earlier ones, so each overlapping pair is
                // reported once, naming the later plot.
                for (BoundingBox earlier : reserves) {
                    if (earlier.intersects(reserve)) {
                        problems.add(rotation + ": " + plot.id() + " overlaps another reserve");
                    }
                }
                // The list keeps HallPlot.values() order, which the protected-box loop relies on
                // to map an index back to its plot.
                reserves.add(reserve);

                // Every level the plot defines, against the reserve it builds inside.
                for (int n = 1; n <= plot.maxLevel(); n++) {
                    HallPlot.Level def = plot.level(n);
                    StructureTemplate t = level.getStructureManager().get(def.template()).orElse(null);
                    // A level whose template cannot be loaded gets no frame or containment check
                    // here.
                    if (t == null) {
                        continue;
                    }
                    BlockPos corner = PlotFrame.toWorld(anchor, rotation, def.offset());
                    // The computed box comes from the level's frame offset, the plot's facing and
                    // the template size. The game's box below comes from the same corner, with the
                    // combined placement rotation.
                    BoundingBox ours = PlotFrame.box(anchor, rotation, def.offset(), plot.facing(), t.getSize());
                    BoundingBox vanilla = t.getBoundingBox(new StructurePlaceSettings()
                            .setRotation(PlotFrame.placement(rotation, plot.facing())), corner);
                    // Any difference means blocks would land somewhere other than where the
                    // builder planned and surveyed. Both boxes are reported.
                    if (!ours.equals(vanilla)) {
                        problems.add(rotation + ": " + plot.id() + " level " + n + " box "
                                + PlotFrame.describe(ours) + " but the template lands in "
                                + PlotFrame.describe(vanilla));
                    }
                    // A level must lie wholly inside its plot's reserve; otherwise the
                    // disjoint-reserve check above would not protect it.
                    if (!PlotFrame.contains(reserve, ours)) {
                        problems.add(rotation + ": " + plot.id() + " level " + n + " leaves its reserve");
                    }
                }
            }

            // And every reserve against the main building's protected boxes, for each generation.
            for (HallGeneration gen : HallGeneration.values()) {
                for (BoundingBox core : gen.protectedFrameBoxes()) {
                    // Protected boxes are frame-local, so they are turned with the hall rotation
                    // only (facing NONE). The span is passed as size, so a box from -1 to 22 is 24
                    // blocks wide.
                    BoundingBox world = PlotFrame.box(anchor, rotation,
                            new BlockPos(core.minX(), core.minY(), core.minZ()), Rotation.NONE,
                            new Vec3i(core.getXSpan(), core.getYSpan(), core.getZSpan()));
                    for (int i = 0; i < reserves.size(); i++) {
                        if (reserves.get(i).intersects(world)) {
                            // Index i matches the order reserves were added, which is
                            // HallPlot.values() order.
                            problems.add(rotation + ": " + HallPlot.values()[i].id()
                                    + " reaches the " + gen + " main building");
                        }
                    }
                }
            }
        }
        // An empty list means every check passed.
        return problems;
    }
}

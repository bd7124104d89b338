package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.block.MealStationBlock;
import com.zenvoza.wildhunt.entity.npc.GuildChefEntity;
import com.zenvoza.wildhunt.entity.npc.NpcRoutineGoal;
import com.zenvoza.wildhunt.hub.GuildHub;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps one Guild Chef behind the counter of each Canteen.
 *
 * The plot carries a {@link MealStationBlock} at {@link #COUNTER}; the chef
 * stands on a free square beside it and serves at it.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class CanteenChefs {

    /** Frame-local square the chef serves from. */
    public static final BlockPos COUNTER = new BlockPos(32, 2, 7);

    /** How often to look (ticks). */
    private static final int EVERY = 40;
    /** Ticks between looks at one Hall. */
    private static final int HALL_EVERY = 100;
    /** Ticks between searches for a Hall around a player standing in no known one. */
    private static final int FIND_EVERY = 200;

    /**
     * PRESENT, NOT_LOADED and NO_CANTEEN are the quiet results; every other result is logged by
     * the tick handler.
     */
    public enum Result { PRESENT, SPAWNED, MOVED, REMOVED_EXTRA, NO_COUNTER, NOT_LOADED, NO_CANTEEN }

    /** Per Hall: the tick from which it may be looked at again. */
    private static final Map<UUID, Long> NEXT_HALL = new HashMap<>();
    /** Per player: the tick from which a Hall may be searched for again. */
    private static final Map<UUID, Long> NEXT_FIND = new HashMap<>();

    private CanteenChefs() {
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        NEXT_HALL.clear();
        NEXT_FIND.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        // Work runs only on ticks divisible by 40. Together with HALL_EVERY, a Hall looked at on
        // tick 400 may be looked at from 500, but is next reached on tick 520.
        if (now % EVERY != 0) return;

        GuildHallData data = GuildHallData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            // Hub levels are left alone; their chef is placed by placeInHub().
            if (GuildHub.isHub(level)) continue;

            GuildHallData.Hall hall = data.hallContaining(level.dimension(), player.blockPosition());
            if (hall == null) {
                // A player in no known Hall is searched for a Hall site only
                // now and then.
                if (NEXT_FIND.getOrDefault(player.getUUID(), 0L) > now) continue;
                // Set before the search, so a failed search also waits 200 ticks.
                NEXT_FIND.put(player.getUUID(), now + FIND_EVERY);
                GuildHallService.Site site = GuildHallService.siteAt(level, player.blockPosition());
                if (site == null) continue;
                hall = GuildHallService.hallAt(site);
            }
            // A Hall without an id cannot be throttled or tied to a chef, so it is skipped.
            if (hall.id == null) continue;

            if (NEXT_HALL.getOrDefault(hall.id, 0L) > now) continue;
            NEXT_HALL.put(hall.id, now + HALL_EVERY);

            Result r = ensure(level, hall);
            if (r != Result.PRESENT && r != Result.NOT_LOADED && r != Result.NO_CANTEEN) {
                WildHunt.LOGGER.info("Guild Hall {}: canteen chef {}", hall.id, r.name().toLowerCase(Locale.ROOT));
            }
        }
    }

    /**
     * Bring the Canteen to order: one chef, behind the counter, in the Canteen.
     * Run by the look and pinned by GameTests.
     */
    public static Result ensure(ServerLevel level, GuildHallData.Hall hall) {
        GuildHallData.PlotState plot = hall.plot(HallPlot.CANTEEN);
        // A plot that is still being built counts as no Canteen, so no chef is spawned into
        // scaffolding.
        if (hall.level(HallPlot.CANTEEN) <= 0 || plot.building()) return Result.NO_CANTEEN;

        BoundingBox box = HallBuilder.standingBox(level, hall, HallPlot.CANTEEN);
        if (box == null) return Result.NO_CANTEEN;

        // Only work on a Canteen whose chunks are all entity-ticking.
        for (int x = box.minX() - 16; x <= box.maxX() + 16; x += 16) {
            for (int z = box.minZ() - 16; z <= box.maxZ() + 16; z += 16) {
                BlockPos p = new BlockPos(Math.min(Math.max(x, box.minX()), box.maxX()), box.minY(),
                        Math.min(Math.max(z, box.minZ()), box.maxZ()));
                if (!level.isPositionEntityTicking(p)) return Result.NOT_LOADED;
            }
        }

        // The counter: where the plan put it, or the nearest meal station in the box.
        BlockPos station = station(level, hall, box);

        // Living chefs in and just around the Canteen.
        AABB area = new AABB(box.minX() - 2, box.minY() - 2, box.minZ() - 2,
                box.maxX() + 3, box.maxY() + 3, box.maxZ() + 3);
        List<GuildChefEntity> chefs = level.getEntitiesOfClass(GuildChefEntity.class, area,
                e -> e.isAlive());

        // Without a station, existing chefs are left untouched and reported as present.
        if (station == null) return chefs.isEmpty() ? Result.NO_COUNTER : Result.PRESENT;
        BlockPos stand = standFor(level, station);
        // No free square beside the station: nowhere to stand a chef.
        if (stand == null) return Result.NO_COUNTER;

        if (chefs.isEmpty()) {
            spawn(level, station, stand, hall.id);
            return Result.SPAWNED;
        }

        // One chef per counter: keep the one that has been here longest.
        Result result = Result.PRESENT;
        if (chefs.size() > 1) {
            // Negated tickCount puts the chef with the most ticks first; every other one is
            // discarded.
            chefs.sort(Comparator.comparingInt(c -> -c.tickCount));
            for (GuildChefEntity extra : chefs.subList(1, chefs.size())) extra.discard();
            result = Result.REMOVED_EXTRA;
        }

        GuildChefEntity chef = chefs.get(0);
        // Re-tied on every look, so a chef found here belongs to this Hall.
        chef.setHallId(hall.id);

        // Put him back if he strayed from his square or is stuck in a wall.
        if (!(chef.distanceToSqr(stand.getBottomCenter()) > 2.25) && !chef.isInWall()) {
            chef.setCounter(station);
            return result;
        }
        place(chef, station, stand);
        return result == Result.PRESENT ? Result.MOVED : result;
    }

    /**
     * Puts a fresh chef at the hub's counter at {@code origin}, replacing any
     * chefs within 16 blocks of it.
     */
    public static void placeInHub(ServerLevel level, BlockPos origin) {
        // The offset is applied without rotation, so the hub's counter must sit at COUNTER from
        // origin as built.
        BlockPos station = origin.offset(COUNTER);
        if (!(level.getBlockState(station).getBlock() instanceof MealStationBlock)) return;

        BlockPos stand = standFor(level, station);
        if (stand == null) return;

        for (GuildChefEntity c : level.getEntitiesOfClass(GuildChefEntity.class,
                new AABB(station).inflate(16))) {
            c.discard();
        }
        // Hub chefs get no Hall id.
        spawn(level, station, stand, null);
    }

    /** The station behind the counter: the usual square, else the nearest one in the box. */
    @Nullable
    static BlockPos station(ServerLevel level, GuildHallData.Hall hall, BoundingBox box) {
        BlockPos usual = PlotFrame.toWorld(hall.anchor, hall.rotation, COUNTER);
        if (level.getBlockState(usual).getBlock() instanceof MealStationBlock) return usual;

        // Scans every block of the box; ties keep the first station found.
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            if (level.getBlockState(p).getBlock() instanceof MealStationBlock) {
                double d = p.distSqr(usual);
                if (d < bestD) { bestD = d; best = p.immutable(); }
            }
        }
        return best;
    }

    /**
     * The square the chef stands on: behind the counter (opposite the station's
     * facing), then beside it, then in front of it.
     */
    @Nullable
    public static BlockPos standFor(ServerLevel level, BlockPos station) {
        BlockState state = level.getBlockState(station);
        // A station without FACING is treated as facing north.
        Direction front = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        for (Direction d : new Direction[] { front.getOpposite(), front.getClockWise(),
                front.getCounterClockWise(), front }) {
            BlockPos p = station.relative(d);
            if (NpcRoutineGoal.standable(level, p)) return p;
        }
        return null;
    }

    private static void spawn(ServerLevel level, BlockPos station, BlockPos stand, @Nullable UUID hall) {
        GuildChefEntity chef = ModEntities.GUILD_CHEF.get().create(level);
        if (chef == null) return;
        chef.setHallId(hall);
        // Positioned before being added, so the chef enters the level already on his square.
        place(chef, station, stand);
        level.addFreshEntity(chef);
    }

    private static void place(GuildChefEntity chef, BlockPos station, BlockPos stand) {
        // Turned the way the station faces.
        BlockState state = chef.level().getBlockState(station);
        // The chef faces the same way as the station's front.
        float yaw = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING).toYRot() : 0f;
        chef.moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, yaw, 0f);
        chef.setYHeadRot(yaw);
        chef.setYBodyRot(yaw);
        // Navigation is stopped so a path set before the move does not walk him off the stand.
        chef.getNavigation().stop();
        chef.setHome(stand);
        chef.setCounter(station);
    }
}

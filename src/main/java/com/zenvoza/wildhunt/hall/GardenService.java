package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.block.GardenSoilBlock;
import com.zenvoza.wildhunt.registry.ModBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Garden regrowth driven by completed hunts.
 *
 * Any completed hunt counts, whoever made it. Regrowth is measured in hunts
 * counted across the whole server rather than in time.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class GardenService {

    private GardenService() {}

    /** Hunts between regrowth passes; higher garden levels grow back faster. */
    public static int cadence(int tier) {
        // Tier 1 regrows every 3 counted hunts and tier 2 or higher every 2; callers only pass
        // tiers above 0.
        return tier >= 2 ? 2 : 3;
    }

    /** Credits a completed hunt and regrows halls that are due. A repeat of the last counted hunt is ignored. */
    public static void onHuntCompleted(MinecraftServer server, UUID monster) {
        GuildHallData data = GuildHallData.get(server);
        // Only the most recent hunt is remembered, so an immediate repeat of the same monster is
        // ignored, but it counts again once another hunt comes between. A null monster is never
        // treated as a repeat.
        if (monster != null && monster.equals(data.lastCountedHunt)) return;
        data.lastCountedHunt = monster;
        data.huntsCompleted++;

        for (GuildHallData.Hall hall : data.halls()) {
            int tier = hall.level(HallPlot.GARDEN);
            if (tier <= 0) continue;
            // Worked example: with 7 hunts counted, a last pass at 4 and tier 1, the gap of 3
            // meets the cadence and the garden is due.
            if (data.huntsCompleted - hall.lastRegrowHunts < cadence(tier)) continue;

            // Due is recorded even if the hall's level isn't available, so a
            // later pass can pick it up.
            hall.gardenDue = true;
            ServerLevel level = server.getLevel(hall.dimension);
            if (level != null) tryRegrow(level, hall, data);
        }
        data.setDirty();
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    /** Due-check for halls near a player. */
    public static void tick(ServerPlayer player) {
        GuildHallData data = GuildHallData.get(player.server);
        for (GuildHallData.Hall hall : data.halls()) {
            if (!hall.gardenDue) continue;
            if (!hall.dimension.equals(player.level().dimension())) continue;
            // The squared distance is compared with 128 squared, which is a radius of 128 blocks
            // around the anchor.
            if (hall.anchor.distSqr(player.blockPosition()) < (double) 128 * 128) {
                tryRegrow(player.serverLevel(), hall, data);
            }
        }
    }

    private static void tryRegrow(ServerLevel level, GuildHallData.Hall hall, GuildHallData data) {
        BoundingBox box = HallBuilder.standingBox(level, hall, HallPlot.GARDEN);
        if (box == null) return;

        // Only regrow against loaded terrain; otherwise the garden stays due.
        if (!level.hasChunk(box.minX() >> 4, box.minZ() >> 4) || !level.hasChunk(box.maxX() >> 4, box.maxZ() >> 4)) {
            return;
        }

        int grew = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int z = box.minZ(); z <= box.maxZ(); z++) {
                for (int y = box.minY(); y <= box.maxY(); y++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (state.is(ModBlocks.GARDEN_SOIL.get()) && GardenSoilBlock.regrow(level, cursor)) {
                        grew++;
                    }
                }
            }
        }
        // The pass counts as done even when nothing grew, and the next one is due a full cadence
        // after this count.
        hall.gardenDue = false;
        hall.lastRegrowHunts = data.huntsCompleted;
        data.setDirty();
        WildHunt.LOGGER.info("The garden at {} grew {} herb patch(es) back", hall.anchor, grew);
    }
}

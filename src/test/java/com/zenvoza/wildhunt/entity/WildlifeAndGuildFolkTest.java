/*
 * Checks NPC and wildlife behaviour by spawning entities at fixed coordinates and ticking until a
 * goal is met or a tick budget runs out. It covers a smith finding a work station, a stray animal
 * rejoining its herd, a skittish animal that bolts unless the player sneaks, and a coach dummy
 * that counts the player's blows and sums up the bout. After each test, every entity but the
 * player is discarded in a box around the origin and sneaking is turned off, so nothing carries
 * into the next test.
 */
package com.zenvoza.wildhunt.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.entity.fauna.FaunaEntity;
import com.zenvoza.wildhunt.entity.npc.SmithyEntity;
import com.zenvoza.wildhunt.entity.npc.TrainingDummyEntity;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WildlifeAndGuildFolkTest extends HostTest {
    private ServerLevel level() {
        return host.player.serverLevel();
    }

    /**
     * Places the entity at exact coordinates with zero yaw and pitch; the caller decides when to
     * tick.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T e = type.create(level());
        e.moveTo(x, y, z, 0, 0);
        level().addFreshEntity(e);
        return e;
    }

    @AfterEach
    void clear() {
        // The box, -60 to 60 across and 40 to 100 high, covers every spawn here, the smith's room
        // at 24 to 36 included.
        level().getEntitiesOfClass(Entity.class, new AABB(-60, 40, -60, 60, 100, 60), e -> e != host.player)
                .forEach(Entity::discard);
        host.player.setShiftKeyDown(false);
        host.tick();
    }

    @Test
    void aSmithInABareRoomFindsAStationWalksThereAndWorks() {
        // The mod's own NpcGameTests room, built in the plain level 20 blocks off: a floor, an anvil,
        // a grindstone and a water cauldron.
        BlockPos o = new BlockPos(20, 63, 20);
        // betweenClosed is inclusive, so this clears a 13 x 5 x 13 block volume whose bottom
        // layer, at o's height, becomes stone bricks and whose four upper layers become air.
        for (BlockPos p : BlockPos.betweenClosed(o.offset(4, 0, 4), o.offset(16, 4, 16)))
            level().setBlockAndUpdate(p, (p.getY() == o.getY() ? Blocks.STONE_BRICKS : Blocks.AIR).defaultBlockState());
        // The three stations stand one block up, on the floor.
        List<BlockPos> stations = List.of(o.offset(12, 1, 10), o.offset(13, 1, 8), o.offset(13, 1, 12));
        level().setBlockAndUpdate(stations.get(0), Blocks.ANVIL.defaultBlockState());
        level().setBlockAndUpdate(stations.get(1), Blocks.GRINDSTONE.defaultBlockState());
        level().setBlockAndUpdate(stations.get(2), Blocks.WATER_CAULDRON.defaultBlockState());
        // The smith starts on the block-centre floor spot a few blocks from each station.
        SmithyEntity smith = spawn(ModEntities.SMITHY.get(), o.getX() + 9.5, o.getY() + 1, o.getZ() + 10.5);

        // Waits at most 600 ticks for a work animation to start.
        for (int i = 0; i < 600 && smith.getWorkAnim().isEmpty(); i++) host.tick();
        assertFalse(smith.getWorkAnim().isEmpty(), "never went to work; running " + smith.runningGoals());
        assertTrue(List.of("forge", "grind", "quench", "inspect").contains(smith.getWorkAnim()), smith.getWorkAnim());
        // 6.25 is 2.5 squared, so the smith must be within 2.5 blocks of some station's centre.
        assertTrue(stations.stream().anyMatch(s -> smith.distanceToSqr(Vec3.atCenterOf(s)) <= 6.25),
                "working away from every station at " + smith.blockPosition());
    }

    @Test
    void aStrayHerdAnimalRejoinsItsHerdAndASkittishOneBoltsUnlessTheHunterSneaks() {
        // The two moorhorns start 25 blocks apart along x.
        FaunaEntity stray = spawn(ModEntities.MOORHORN.get(), -12.5, 64, 30.5);
        FaunaEntity herd = spawn(ModEntities.MOORHORN.get(), 12.5, 64, 30.5);
        // Within a moorhorn's herd range of 14 it stops following; inside it, it may stroll either way.
        for (int i = 0; i < 1200 && stray.distanceTo(herd) > 14; i++) host.tick();
        assertTrue(stray.distanceTo(herd) <= 14, "still " + stray.distanceTo(herd) + " apart");

        host.player.setShiftKeyDown(true);
        // Sneaking, the player leaves a duskhare spawned close by calm for 40 ticks.
        FaunaEntity calm = spawn(ModEntities.DUSKHARE.get(), 0.5, 64, 3.5);
        host.runTicks(40);
        assertFalse(calm.isFleeing());
        calm.discard();

        host.player.setShiftKeyDown(false);
        FaunaEntity hare = spawn(ModEntities.DUSKHARE.get(), 0.5, 64, 3.5);
        boolean fled = false;
        // The loop stops at the first tick the hare is fleeing, within 40 ticks.
        for (int i = 0; i < 40 && !fled; i++) {
            host.tick();
            fled = hare.isFleeing();
        }
        assertTrue(fled);
        host.runTicks(20);
        // Twenty ticks after it starts to flee it must be more than 4 blocks from the player.
        assertTrue(hare.distanceTo(host.player) > 4, "bolted only " + hare.distanceTo(host.player));
    }

    @Test
    void aCoachDummyCountsAHuntersBlowsAndSumsUpTheBoutOthersDoNotCount() {
        TrainingDummyEntity dummy = spawn(ModEntities.TRAINING_DUMMY.get(), 0.5, 64, 2.5);
        // The Coach flag is set by a round trip through the entity's saved data: save, add the
        // flag, load it back.
        CompoundTag coach = new CompoundTag();
        dummy.saveWithoutId(coach);
        coach.putBoolean("Coach", true);
        dummy.load(coach);
        host.tick();
        assertTrue(dummy.isCoach());
        // A coach dummy refuses generic damage; hurt returns false.
        assertFalse(dummy.hurt(level().damageSources().generic(), 5));

        // Two attacks 20 ticks apart, re-aiming before each.
        for (int i = 0; i < 2; i++) {
            host.client.aimAt(dummy);
            host.client.attack();
            host.runTicks(20);
        }
        // The dummy has not moved from its spawn point.
        assertEquals(new Vec3(0.5, 64, 2.5), dummy.position());
        int before = host.player.getReceivedMessages().size();
        host.runTicks(100);
        // Only messages that arrive after the blows are counted, and exactly one must come within
        // 100 ticks.
        List<Component> said = host.player.getReceivedMessages().subList(before, host.player.getReceivedMessages().size());
        assertEquals(1, said.size());
        String summary = Component.Serializer.toJson(said.get(0), level().registryAccess());
        // Serialising to JSON exposes the translation key and its arguments; "with":[2, means the
        // first argument, the number of blows, is 2.
        assertTrue(summary.contains("hall.wildhunt.training.bout") && summary.contains("\"with\":[2,"), summary);
    }
}

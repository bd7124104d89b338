/*
 * Spawns bosses near the player and checks boss bars, attacks, part breaks, phase changes and
 * death handling. spawn puts a mob at height 64 with the given yaw on both its facing and its
 * body. bar looks up the server boss event shown to the player by its name. hitFrom clears the
 * mob's invulnerability frames so that repeated player hits in one tick all land. After each test,
 * everything but the player is removed from AREA, and the player's game mode, health and fire are
 * restored before a 41-tick wait.
 */
package com.zenvoza.wildhunt.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.carve.SeveredPartEntity;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.entity.boss.kharzul.KharzulEntity;
import com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothEntity;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;
import com.zenvoza.wildhunt.entity.boss.vorrath.VorrathEntity;
import com.zenvoza.wildhunt.entity.projectile.AshfangFireballEntity;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BossTest extends HostTest {
    /**
     * One box for every spawn here, used both to find entities and to clear them.
     */
    private static final AABB AREA = new AABB(-40, 50, -40, 40, 90, 40);

    private <T extends Mob> T spawn(EntityType<T> type, double x, double z, float yaw) {
        T mob = type.create(host.player.level());
        mob.moveTo(x, 64, z, yaw, 0);
        // The body rotation is set as well as the yaw that moveTo sets.
        mob.yBodyRot = yaw;
        host.player.level().addFreshEntity(mob);
        return mob;
    }

    private ServerBossEvent bar(String name) {
        // Returns null when no bar with that name is shown; the carcass test relies on this.
        return ServerBossEvent.shownTo(host.player).stream()
                .filter(b -> b.getName().getString().equals(name)).findFirst().orElse(null);
    }

    private void hitFrom(Mob mob, float amount) {
        // Without zeroing the invulnerable time, the hits made in one tick after the first would
        // be absorbed.
        mob.invulnerableTime = 0;
        mob.hurt(host.player.damageSources().playerAttack(host.player), amount);
    }

    @AfterEach
    void clear() {
        host.player.level().getEntitiesOfClass(Entity.class, AREA, e -> e != host.player).forEach(Entity::discard);
        host.player.setGameMode(GameType.SURVIVAL);
        host.player.setHealth(host.player.getMaxHealth());
        host.player.clearFire();
        host.runTicks(41); // the last damage is forgotten after 40 ticks
    }

    @Test
    void ashfangShowsItsBarToThePlayerAndAttacksIt() {
        AshfangEntity ashfang = spawn(ModEntities.ASHFANG.get(), 0.5, 7.5, 180);
        host.tick();
        assertNotNull(bar("entity.wildhunt.ashfang"));
        DamageSource hurt = null;
        // Ticks up to 400 times until the player has taken any damage.
        for (int i = 0; i < 400 && hurt == null; i++) {
            host.tick();
            hurt = host.player.getLastDamageSource();
        }
        assertNotNull(hurt, "the Ashfang never hurt the player");
        assertSame(ashfang, hurt.getEntity());
    }

    @Test
    void ashfangFireballBurnsWhatItStrikesAndSetsFireWhereItBursts() {
        host.player.teleportTo(0.5, 64, 0.5);
        AshfangEntity ashfang = spawn(ModEntities.ASHFANG.get(), 0.5, 12.5, 180);
        // With its AI off the Ashfang neither moves nor fires, so only the fireballs added here
        // fly.
        ashfang.setNoAi(true);
        Vec3 mouth = ashfang.getMouthPosition();
        // Aimed as the Ashfang aims it: lifted by 0.12 per block of distance against the fall.
        Vec3 diff = host.player.position().add(0, 1, 0).subtract(mouth);
        // The lift is 0.12 times the horizontal distance, added to the height before normalising
        // to speed 1.1; for a 12-block gap that is 1.44 blocks.
        host.player.level().addFreshEntity(new AshfangFireballEntity(host.player.level(), ashfang, mouth,
                diff.add(0, Math.sqrt(diff.horizontalDistanceSqr()) * 0.12, 0).normalize().scale(1.1)));
        for (int i = 0; i < 40 && host.player.getLastDamageSource() == null; i++) host.tick();
        DamageSource hurt = host.player.getLastDamageSource();
        assertNotNull(hurt, "the fireball missed");
        assertTrue(hurt.is(ModDamageTypes.ASHFANG_FIREBALL), hurt::toString);
        assertSame(ashfang, hurt.getEntity());
        assertTrue(host.player.isOnFire());

        // One aimed at open ground bursts there and leaves fire (mob griefing is on by default).
        Vec3 ground = new Vec3(8.5, 64.0, 8.5);
        // The second fireball is aimed straight at a ground point, with no lift.
        host.player.level().addFreshEntity(new AshfangFireballEntity(host.player.level(), ashfang, mouth,
                ground.subtract(mouth).normalize().scale(1.1)));
        host.runTicks(30);
        // Thirty ticks later no fireball is left in the area.
        assertTrue(host.player.level().getEntitiesOfClass(AshfangFireballEntity.class, AREA).isEmpty());
        boolean fire = false;
        // Searches a 10 x 6 x 10 block volume around the ground point for any fire block.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(4, 62, 4), new BlockPos(13, 67, 13)))
            fire |= host.player.level().getBlockState(p).is(Blocks.FIRE);
        assertTrue(fire, "no fire where the fireball burst");
    }

    @Test
    void vorrathCrestBreaksFromHeadBlowsIntoASeveredPartNotFromBlowsOnItsBack() {
        host.player.setGameMode(GameType.CREATIVE);
        // Both face -z: the one at +8.5 faces the player, so hits land on its head, while the one
        // at -8.5 turns its back.
        VorrathEntity facing = spawn(ModEntities.VORRATH.get(), 0.5, 8.5, 180);
        VorrathEntity away = spawn(ModEntities.VORRATH.get(), 0.5, -8.5, 180);
        // Head blows count 1.4x toward the 220 threshold: seven of 20 make 196, the eighth 224.
        for (int i = 0; i < 7; i++) hitFrom(facing, 20);
        assertFalse(facing.isCrestBroken());
        hitFrom(facing, 20);
        assertTrue(facing.isCrestBroken());
        // The break leaves exactly one severed part, and it holds the crest item.
        List<SeveredPartEntity> parts = host.player.level().getEntitiesOfClass(SeveredPartEntity.class, AREA);
        assertEquals(1, parts.size());
        assertTrue(parts.get(0).getItem().is(ModItems.VORRATH_CREST.get()));

        // The same eight 20-point hits taken from behind leave the crest whole.
        for (int i = 0; i < 8; i++) hitFrom(away, 20);
        assertFalse(away.isCrestBroken());
    }

    @Test
    void skarnTransformsBelowAQuarterAndKharzulAscendsBelowHalfTheirBarsTurning() {
        host.player.setGameMode(GameType.CREATIVE);
        // The two bosses stand 25 blocks to either side of the origin, each turned toward it.
        SkarnEntity skarn = spawn(ModEntities.SKARN.get(), 25.5, 0.5, 90);
        KharzulEntity kharzul = spawn(ModEntities.KHARZUL.get(), -25.5, 0.5, 270);
        host.tick();
        assertEquals(BossEvent.BossBarColor.BLUE, bar("entity.wildhunt.skarn").getColor());
        assertEquals(BossEvent.BossBarColor.YELLOW, bar("entity.wildhunt.kharzul").getColor());

        // At 30% and 60% health both are above their thresholds, and 100 ticks pass with no
        // change.
        skarn.setHealth(skarn.getMaxHealth() * 0.3F);
        kharzul.setHealth(kharzul.getMaxHealth() * 0.6F);
        host.runTicks(100);
        assertFalse(skarn.isFulgur() || skarn.isTransforming());
        assertFalse(kharzul.isAscended() || kharzul.isAscending());

        skarn.setHealth(skarn.getMaxHealth() * 0.2F);
        // Exactly half health is already enough for Kharzul to ascend.
        kharzul.setHealth(kharzul.getMaxHealth() * 0.5F);
        host.runTicks(100);
        assertTrue(skarn.isFulgur());
        assertTrue(kharzul.isAscended());
        // After transforming, Skarn's bar is found under a new name.
        assertEquals(BossEvent.BossBarColor.PINK, bar("entity.wildhunt.skarn_fulgur").getColor());
        assertEquals(BossEvent.BossBarColor.RED, bar("entity.wildhunt.kharzul").getColor());
        assertTrue(bar("entity.wildhunt.kharzul").shouldDarkenScreen());
    }

    @Test
    void maegrothsTailBreaksLongBeforeItFalls() {
        host.player.setGameMode(GameType.CREATIVE);
        MaegrothEntity maegroth = spawn(ModEntities.MAEGROTH.get(), 0.5, 12.5, 0); // its tail toward the hunter
        // Three 40-point hits break the tail club while health stays above 80% of maximum.
        for (int i = 0; i < 3; i++) hitFrom(maegroth, 40);
        assertTrue(maegroth.isPartBroken(MaegrothEntity.TAIL_CLUB));
        assertTrue(maegroth.getHealth() > maegroth.getMaxHealth() * 0.8F);
    }

    @Test
    void maegrothDiesIntoACarcassThatStaysWithoutBarOrDrops() {
        host.player.setGameMode(GameType.CREATIVE);
        MaegrothEntity maegroth = spawn(ModEntities.MAEGROTH.get(), 0.5, 12.5, 180);
        host.tick();
        assertNotNull(bar("entity.wildhunt.maegroth"));
        // The damage far exceeds any maximum health, so one hit kills.
        maegroth.hurt(host.player.damageSources().playerAttack(host.player), 100000);
        assertTrue(maegroth.isDeadOrDying());
        // The carcass state begins between DEATH_TICKS - 5 and DEATH_TICKS + 5 ticks after death.
        host.runTicks(MaegrothEntity.DEATH_TICKS - 5);
        assertFalse(maegroth.isCarcass());
        host.runTicks(10);
        assertTrue(maegroth.isCarcass());
        assertFalse(maegroth.isRemoved());
        // The carcass stays in the world, but its bar is gone and it dropped no items into the
        // area.
        assertEquals(null, bar("entity.wildhunt.maegroth"));
        assertTrue(host.player.level().getEntitiesOfClass(ItemEntity.class, AREA).isEmpty());
    }
}

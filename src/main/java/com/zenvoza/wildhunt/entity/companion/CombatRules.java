package com.zenvoza.wildhunt.entity.companion;

import com.zenvoza.wildhunt.ServerConfig;
import com.zenvoza.wildhunt.carve.Carvable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Target rules for companion combat: what may be fought, and which recent foe to pick
 * within the configured radius around the owner.
 */
final class CombatRules {
    /** Fresh-enough aggression window: ~5s since the last hit counts as "in the fight". */
    private static final int RECENT = 100;

    private CombatRules() {}

    static double radius() {
        // Read on every call, so a changed config value applies from the next tick.
        return ServerConfig.COMPANION_COMBAT_RADIUS.get();
    }

    /**
     * Is this a target the beast may take at all? A live hostile mob from this mod that is not
     * a player, a tamed animal, an ally, a carcass or the beast itself.
     */
    static boolean validTarget(VargrimEntity beast, @Nullable Entity e) {
        // The entity must be both a Mob and an Enemy.
        if (!(e instanceof Mob mob) || !(e instanceof Enemy) || e instanceof Player
                || e instanceof TamableAnimal) return false;
        if (!mob.isAlive() || mob.isRemoved() || beast.isAlliedTo(mob) || mob == beast) return false;
        // Carcasses are dead meat, not prey.
        if (mob instanceof Carvable c && c.isCarcass()) return false;
        // Only entity types registered under the "wildhunt" namespace qualify.
        return "wildhunt".equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getNamespace());
    }

    /**
     * Picks from the recent fight: whatever hurt the beast, then whatever hurt the owner, then
     * (attack stance only) whatever the owner hurt. Only valid targets within the radius of the
     * owner count.
     */
    @Nullable
    static Mob pickTarget(VargrimEntity beast, ServerPlayer owner) {
        double r = radius();
        // age is ticks since the hit; for example, a hit at tick 1000 seen at tick 1080 gives 80,
        // within RECENT (100).
        Mob m = recent(beast, beast.getLastHurtByMob(),
                beast.tickCount - beast.getLastHurtByMobTimestamp(), owner, r);
        if (m != null) return m;
        m = recent(beast, owner.getLastHurtByMob(),
                owner.tickCount - owner.getLastHurtByMobTimestamp(), owner, r);
        if (m != null) return m;
        // Outside attack stance, m is still null here, so null is returned.
        if (beast.isAttackStance()) {
            m = recent(beast, owner.getLastHurtMob(),
                    owner.tickCount - owner.getLastHurtMobTimestamp(), owner, r);
        }
        return m;
    }

    @Nullable
    private static Mob recent(VargrimEntity beast, @Nullable LivingEntity candidate, int age,
            ServerPlayer owner, double r) {
        if (candidate == null || age < 0 || age > RECENT || !validTarget(beast, candidate)) return null;
        if (candidate.level() != owner.level() || candidate.distanceToSqr(owner) > r * r) return null;
        // validTarget has already required a Mob, so the cast holds.
        return (Mob) candidate;
    }
}

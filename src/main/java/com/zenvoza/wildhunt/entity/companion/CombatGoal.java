package com.zenvoza.wildhunt.entity.companion;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * COMBAT mode: run out a bounded bout against the combat target, then hand control back.
 * Close in, bite at reach, withdraw away from the foe and towards the owner, re-enter.
 * The howl steps in when ready and the foe is not already after the beast, pulling its aggro.
 */
final class CombatGoal extends Goal {
    /** Bout length before the beast calls it off. */
    static final int BOUT_TICKS = 240;
    /** Longest withdraw after a bite. */
    static final int WITHDRAW_TICKS = 50;
    /** Distraction hold after a landed bite. */
    static final int BITE_HOLD = 40;
    /** Distraction hold after a howl. */
    static final int HOWL_HOLD = 100;
    /**
     * 14 blocks stays inside Distraction.MAX_DISTANCE (20), so a howl in range never fails
     * provoke's distance check.
     */
    static final double HOWL_RANGE = 14.0;

    private final VargrimEntity beast;
    private Mob target;
    private Step step;
    private int bout;
    private int withdraw;
    private int pause; // ticks to stand still after a howl

    private enum Step { APPROACH, WITHDRAW }

    CombatGoal(VargrimEntity beast) {
        this.beast = beast;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // canContinueToUse reuses this, so the goal stops as soon as the mode leaves COMBAT, the
        // owner goes away or the target stops being valid.
        return beast.getMode() == VargrimEntity.Mode.COMBAT && !beast.isVehicle()
                && !beast.isPassenger() && owner() != null
                && CombatRules.validTarget(beast, beast.combatTarget());
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    private ServerPlayer owner() {
        return beast.getOwner() instanceof ServerPlayer p && p.isAlive() && !p.isSpectator()
                && p.level() == beast.level() ? p : null;
    }

    @Override
    public void start() {
        target = beast.combatTarget() instanceof Mob m ? m : null;
        step = Step.APPROACH;
        bout = 0;
        withdraw = 0;
        pause = 0;
    }

    @Override
    public void stop() {
        beast.getNavigation().stop();
        beast.setSprinting(false);
        // disengage runs only while still in COMBAT; if the mode was already changed elsewhere it
        // is left alone.
        if (beast.getMode() == VargrimEntity.Mode.COMBAT) beast.disengage(false);
        target = null;
    }

    @Override
    public void tick() {
        ServerPlayer owner = owner();
        Mob t = target;
        if (owner == null || t == null) return;
        double r = CombatRules.radius();
        bout++;
        // 240 ticks is 12 seconds. With radius 16, the bout ends once the foe is more than 16
        // blocks from the owner or the beast is more than 24 blocks from the owner.
        if (bout > BOUT_TICKS || t.distanceToSqr(owner) > r * r
                || beast.distanceToSqr(owner) > (r + 8) * (r + 8)) {
            beast.disengage(false); // the bout is spent - or we left the owner's orbit
            return;
        }
        if (beast.isHurtBadly()) { beast.disengage(true); return; }
        // Once a second, an expired hold is dropped and the foe is handed back to the owner.
        if (bout % 20 == 0) Distraction.expire(t, beast);
        beast.getLookControl().setLookAt(t, 30F, beast.getMaxHeadXRot());

        // The pause counts down only after the bout, health and look steps, so those still run
        // while the beast stands.
        if (pause > 0) { pause--; return; } // standing after a howl

        double dist = beast.distanceTo(t);
        // Howl when ready and the foe in range is busy with something other than the beast.
        if (beast.howlReady() && bout > 10 && dist < HOWL_RANGE && t.getTarget() != beast) {
            howl(t);
            return;
        }

        switch (step) {
            case APPROACH -> approach(t, dist);
            case WITHDRAW -> withdraw(t, owner);
        }
    }

    private void approach(Mob t, double dist) {
        // bout is 1 on the first tick, so pathing starts at once and then refreshes on ticks 11,
        // 21 and so on.
        if (bout % 10 == 1) {
            beast.setSprinting(dist > 8);
            beast.getNavigation().moveTo(t, 1.3);
        }
        // Reach is edge to edge plus 1.2; for example, widths 0.6 and 1.4 give 0.3 + 0.7 + 1.2 =
        // 2.2.
        double reach = beast.getBbWidth() * 0.5 + t.getBbWidth() * 0.5 + 1.2;
        if (dist <= reach && beast.biteReady()) bite(t);
    }

    private void withdraw(Mob t, ServerPlayer owner) {
        withdraw++;
        if (withdraw % 10 == 1) {
            // Back off along the foe axis, biased towards the owner.
            Vec3 away = beast.position().subtract(t.position());
            away = new Vec3(away.x, 0, away.z);
            // Offsets under 0.01 blocks are zeroed rather than normalised. The retreat point is 5
            // blocks away from the foe plus 3 blocks towards the owner.
            away = away.lengthSqr() > 1e-4 ? away.normalize().scale(5) : Vec3.ZERO;
            Vec3 home = owner.position().subtract(beast.position());
            home = new Vec3(home.x, 0, home.z);
            home = home.lengthSqr() > 1e-4 ? home.normalize().scale(3) : Vec3.ZERO;
            Vec3 to = beast.position().add(away).add(home);
            beast.setSprinting(true);
            beast.getNavigation().moveTo(to.x, to.y, to.z, 1.3);
        }
        // Re-engage after 50 ticks at most, or after 15 once the bite is ready again.
        if (withdraw >= WITHDRAW_TICKS
                || (beast.biteReady() && withdraw > 15)) {
            step = Step.APPROACH;
        }
    }

    private void bite(Mob t) {
        ServerLevel level = (ServerLevel) beast.level();
        beast.getNavigation().stop();
        // onBite and the growl run whether or not the hit lands; only a landed hit provokes the
        // foe.
        boolean hit = beast.doHurtTarget(t);
        beast.onBite();
        beast.playSound(SoundEvents.WOLF_GROWL, 1f, 0.6f);
        if (hit) {
            Vec3 at = t.position().add(0, t.getBbHeight() * 0.5, 0);
            Vec3 toward = beast.position().subtract(t.position()).normalize()
                    .scale(t.getBbWidth() * 0.4);
            at = at.add(toward); // the hit reads at the foe's near side
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z,
                    8, 0.3, 0.3, 0.3, 0.15);
            level.playSound(null, beast.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.NEUTRAL, 0.7F, 0.8F);
            Distraction.provoke(t, beast, BITE_HOLD);
        }
        // Every bite attempt, hit or miss, is followed by a withdraw.
        step = Step.WITHDRAW;
        withdraw = 0;
    }

    private void howl(Mob t) {
        ServerLevel level = (ServerLevel) beast.level();
        beast.getNavigation().stop(); // plant to howl
        beast.onHowl();
        level.playSound(null, beast.blockPosition(), SoundEvents.WOLF_HOWL,
                SoundSource.NEUTRAL, 1.6F, 0.55F);
        Vec3 mouth = beast.position().add(beast.getLookAngle().scale(1.2))
                .add(0, beast.getEyeHeight(), 0);
        level.sendParticles(ParticleTypes.CLOUD, mouth.x, mouth.y, mouth.z,
                6, 0.2, 0.1, 0.2, 0.03);
        Distraction.provoke(t, beast, HOWL_HOLD);
        pause = 15; // breather before anything else - the howl is a beat
    }
}

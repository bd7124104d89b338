package com.zenvoza.wildhunt.turf;

import com.zenvoza.wildhunt.ServerConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One confrontation between two mobs, run as a sequence of phases.
 *
 * <ol>
 *   <li>{@link Phase#FACE_OFF} — the pair square off and each intimidates
 *       once, the higher challenge first.</li>
 *   <li>{@link Phase#EXCHANGE} — both target each other; hits and knockdowns
 *       build <em>momentum</em>, and the fight is decided when one side's health
 *       gets low, the lead passes the trailing side's yield point, or time runs
 *       out.</li>
 *   <li>{@link Phase#DOMINANCE} — the loser is knocked down and the winner
 *       holds for a moment.</li>
 *   <li>{@link Phase#RETREAT} — the loser runs from the winner, which watches
 *       it go.</li>
 *   <li>{@link Phase#RECOVERY} — the winner stands open for the configured
 *       time; afterwards a non-intruding loser yields its turf.</li>
 * </ol>
 *
 * <p>Hunters can break this up (see {@link #onDamage}).</p>
 */
public final class TurfEncounter {

	public enum Phase { FACE_OFF, EXCHANGE, DOMINANCE, RETREAT, RECOVERY, COMPLETE }

	// Body language (ticks).
	static final int FACE_TICKS = 80;
	/** Exchange ticks before the momentum lead starts being judged. */
	static final int EXCHANGE_MIN = 160;
	/** Exchange ticks after which the fight is decided regardless of the lead. */
	static final int EXCHANGE_MAX = 600;
	static final int DOMINANCE_TICKS = 60;
	static final int RETREAT_TICKS = 140;

	/** Momentum awarded to a side when its opponent goes down. */
	static final float DOWN_BONUS = 15f;
	/** Health fraction at which an exchange is decided. */
	static final float YIELD_HEALTH = 0.15f;
	/** Hunter's damage as a fraction of max health that adds ambient pressure. */
	static final float PLAYER_NOTICE = 0.04f;
	/** Hunter's damage fraction (in one fight) that breaks it up. */
	static final float PLAYER_BREAK = 0.12f;
	/** Hard ceiling on the straying apart of the pair. */
	static final double MAX_SEPARATION = 56;

	final ServerLevel level;
	final UUID[] ids = new UUID[2];
	final TurfProfiles.Profile[] profiles = new TurfProfiles.Profile[2];
	/** An intruding side does not yield its turf when beaten. */
	final boolean[] intruder = new boolean[2];

	private final float[] momentum = new float[2];
	private final float[] hunterDamage = new float[2];
	private final boolean[] wasDown = new boolean[2];

	private Phase phase = Phase.FACE_OFF;
	private int ticks;
	private int winner = -1;

	TurfEncounter(ServerLevel level, Mob a, Mob b,
		TurfProfiles.Profile profileA, TurfProfiles.Profile profileB) {
		this.level = level;
		this.ids[0] = a.getUUID();
		this.ids[1] = b.getUUID();
		this.profiles[0] = profileA;
		this.profiles[1] = profileB;
		// Lock both without a target and clear what they were after.
		TurfWars.lock(ids[0], null);
		TurfWars.lock(ids[1], null);
		a.setTarget(null);
		b.setTarget(null);
		announce(a, b, "turf.wildhunt.face_off", ChatFormatting.GOLD);
		TurfWars.debug("DETECT {} <-> {}", a.getName().getString(), b.getName().getString());
		TurfWars.debug("FACE_OFF");
	}

	public Phase phase() { return phase; }

	@Nullable
	private Mob mob(int i) {
		Entity entity = level.getEntity(ids[i]);
		// Dead, removed, or not-found entities all count as gone.
		return entity instanceof Mob mob && mob.isAlive() && !mob.isRemoved() ? mob : null;
	}

	int indexOf(UUID id) {
		return ids[0].equals(id) ? 0 : ids[1].equals(id) ? 1 : -1;
	}

	/** @return {@code false} once the encounter is finished and should be dropped. */
	boolean tick() {
		Mob a = mob(0);
		Mob b = mob(1);
		if (a == null || b == null) {
			// Cooldowns are in ticks: 600 here is 30 seconds, and 1200 is 60.
			end("a participant is gone", 600);
			return false;
		}
		// This compares squares to skip a square root: 56² = 3136.
		if (a.distanceToSqr(b) > MAX_SEPARATION * MAX_SEPARATION) {
			end("they drifted apart", 1200);
			return false;
		}
		// This only counts after the early exits. Since next() resets ticks to 0, the first tick
		// of every phase sees 1.
		ticks++;

		// While they fight, stop them from standing inside each other.
		if (phase == Phase.EXCHANGE || phase == Phase.DOMINANCE) {
			keepApart(a, b);
		}

		switch (phase) {
			case FACE_OFF -> faceOff(a, b);
			case EXCHANGE -> exchange(a, b);
			case DOMINANCE -> dominance(a, b);
			case RETREAT -> retreat(a, b);
			case RECOVERY -> recovery(a, b);
			default -> { }
		}
		return phase != Phase.COMPLETE;
	}

	private void next(Phase phase) {
		this.phase = phase;
		this.ticks = 0;
		TurfWars.debug("{}", phase);
	}

	// ---------------------------------------------------------------- positioning

	/**
	 * Keep the pair at least half their combined widths plus one block apart
	 * horizontally, pushing both away from each other by at most 0.35 blocks a
	 * tick. Does nothing when they are at clearly different heights.
	 */
	private static void keepApart(Mob a, Mob b) {
		double dx = b.getX() - a.getX();
		double dz = b.getZ() - a.getZ();
		double dist = Math.sqrt(dx * dx + dz * dz);
		double want = (a.getBbWidth() + b.getBbWidth()) * 0.5 + 1.0;
		// This needs no push when the pair are far enough apart, or when one stands more than the
		// taller mob's height above the other.
		if (dist >= want || Math.abs(a.getY() - b.getY()) > Math.max(a.getBbHeight(), b.getBbHeight())) return;
		// When the pair stand on the same spot, push along +x so the division below stays finite.
		if (dist < 1.0e-3) {
			dx = 1;
			dz = 0;
			dist = 1;
		}
		// Each mob moves half the overlap, capped at 0.35. For example, want 3 and dist 2 moves
		// each 0.5 → capped to 0.35, closing 0.7 of the 1-block gap.
		double shove = Math.min(0.35, (want - dist) * 0.5);
		Vec3 step = new Vec3(dx / dist * shove, 0, dz / dist * shove);
		b.move(MoverType.SELF, step);
		a.move(MoverType.SELF, step.scale(-1));
	}

	/** Turn {@code mob} to face {@code other}, body and head. */
	private static void face(Mob mob, Mob other) {
		mob.getLookControl().setLookAt(other, 30f, 30f);
		double dx = other.getX() - mob.getX();
		double dz = other.getZ() - mob.getZ();
		// 57.295776 converts radians to degrees. Subtracting 90 turns the atan2 angle into yaw,
		// where 0 faces +z.
		float yaw = (float) (Mth.atan2(dz, dx) * 57.295776f) - 90f;
		// Turns at most 8 degrees per tick.
		mob.setYRot(Mth.approachDegrees(mob.getYRot(), yaw, 8f));
		mob.yBodyRot = mob.getYRot();
	}

	// ---------------------------------------------------------------- phases

	private void faceOff(Mob a, Mob b) {
		TurfFighter fa = (TurfFighter) a;
		TurfFighter fb = (TurfFighter) b;
		// If either side becomes busy at any point in the face-off, the encounter ends.
		if (fa.turfBusy() || fb.turfBusy()) {
			end("one of them was in no state for it", 600);
			return;
		}
		double dist = a.distanceTo(b);
		for (Mob self : new Mob[] {a, b}) {
			Mob other = self == a ? b : a;
			face(self, other);
			if (dist > 14) {
				// Too far apart: walk towards each other, re-pathing every half second.
				if (ticks % 10 == 1) self.getNavigation().moveTo(other, 0.7);
			} else {
				self.getNavigation().stop();
			}
		}
		// The side with the higher challenge intimidates first, the other answers.
		int strong = profiles[0].challenge() >= profiles[1].challenge() ? 0 : 1;
		// With FACE_TICKS = 80 the first display comes at tick 10 and the answer at tick 45, both
		// before the exchange starts.
		if (ticks == FACE_TICKS / 8) {
			((TurfFighter) (strong == 0 ? a : b)).turfIntimidate();
		} else if (ticks == FACE_TICKS / 8 + 35) {
			((TurfFighter) (strong == 0 ? b : a)).turfIntimidate();
		}
		// Only from here on are the two locked onto and targeting each other.
		if (ticks >= FACE_TICKS) {
			TurfWars.lock(ids[0], ids[1]);
			TurfWars.lock(ids[1], ids[0]);
			a.setTarget(b);
			b.setTarget(a);
			next(Phase.EXCHANGE);
		}
	}

	private void exchange(Mob a, Mob b) {
		Mob[] m = {a, b};
		// Knockdowns: a side going down earns its opponent momentum.
		for (int i = 0; i < 2; i++) {
			TurfFighter f = (TurfFighter) m[i];
			boolean down = f.turfDown();
			if (down && !wasDown[i]) {
				// This fires only on the transition into being down, so staying down earns nothing
				// further.
				momentum[1 - i] += DOWN_BONUS;
				TurfWars.debug("MOMENTUM {} +{} ({} went down)", m[1 - i].getName().getString(), DOWN_BONUS, m[i].getName().getString());
			}
			wasDown[i] = down;
		}

		// Once a second, point any stray fighter back at its rival.
		if (ticks % 20 == 0) for (int i = 0; i < 2; i++) {
			// A busy fighter is left to finish what it is doing.
			if (m[i].getTarget() != m[1 - i] && !((TurfFighter) m[i]).turfBusy()) {
				m[i].setTarget(m[1 - i]);
			}
		}

		// Health fraction, not raw hit points.
		float[] health = {a.getHealth() / a.getMaxHealth(), b.getHealth() / b.getMaxHealth()};
		int swinging = -1;
		// Side 0 is checked first, so if both are at or below the threshold, side 0 loses.
		for (int i = 0; i < 2; i++) if (health[i] <= YIELD_HEALTH) { swinging = i; break; }
		if (swinging >= 0) {
			decide(1 - swinging, a, b);
			return;
		}
		// The low-health check above runs every tick from the start. The lead is only judged from
		// EXCHANGE_MIN on, every 10 ticks.
		if (ticks < EXCHANGE_MIN) return;
		if (ticks % 10 != 0) return;
		// The lead mixes momentum with the health gap scaled by 20. For example, momentum 40 to 25
		// with health 0.6 to 0.4 gives 15 + 4 = 19, so side 1 yields if its yield point is at most
		// 19 (12 by default, 8.4 if cautious).
		float edge = momentum[0] - momentum[1] + (health[0] - health[1]) * 20f;
		// A lead of exactly zero counts as side 0 ahead, so on a tie at EXCHANGE_MAX side 1 is the
		// loser.
		int toYield = edge >= 0 ? 1 : 0;
		if (Math.abs(edge) >= profiles[toYield].yields() || ticks >= EXCHANGE_MAX) {
			decide(1 - toYield, a, b);
		}
	}

	private void decide(int win, Mob a, Mob b) {
		winner = win;
		Mob w = win == 0 ? a : b;
		Mob l = win == 0 ? b : a;
		TurfWars.debug("DOMINANCE {} (momentum {} : {})", w.getName().getString(), Math.round(momentum[0]), Math.round(momentum[1]));
		// Switching phase first resets ticks, so DOMINANCE_TICKS counts from the knockdown.
		next(Phase.DOMINANCE);
		((TurfFighter) l).turfKnockdown();
		announce(w, l, "turf.wildhunt.dominance", ChatFormatting.GOLD);
		// A puff of dust where the loser went down.
		Vec3 at = l.position();
		level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.4, at.z, 30, l.getBbWidth() * 0.5, 0.2, l.getBbWidth() * 0.5, 0.04);
	}

	private void dominance(Mob a, Mob b) {
		if (ticks < DOMINANCE_TICKS) return;
		Mob w = winner == 0 ? a : b;
		Mob l = winner == 0 ? b : a;
		TurfWars.lock(ids[0], null);
		TurfWars.lock(ids[1], null);
		a.setTarget(null);
		b.setTarget(null);
		w.getNavigation().stop();
		// A winner that is busy skips its victory display.
		if (!((TurfFighter) w).turfBusy()) ((TurfFighter) w).turfVictory();
		announce(l, w, "turf.wildhunt.retreat", ChatFormatting.YELLOW);
		next(Phase.RETREAT);
		TurfWars.debug("RETREAT {}", l.getName().getString());
	}

	/** Send a beaten side running horizontally away from what beat it. */
	private void flee(Mob loser, Mob from) {
		// Once a second, and not while it is down.
		if (ticks % 20 == 1 && !((TurfFighter) loser).turfDown()) {
			Vec3 away = loser.position().subtract(from.position());
			away = new Vec3(away.x, 0, away.z);
			// If the two stand in the same spot, the loser flees along +x.
			away = away.lengthSqr() > 1.0e-4 ? away.normalize() : new Vec3(1, 0, 0);
			TurfWars.runFrom(loser, away);
		}
	}

	private void retreat(Mob a, Mob b) {
		Mob w = winner == 0 ? a : b;
		Mob l = winner == 0 ? b : a;
		flee(l, w);
		w.getNavigation().stop();
		face(w, l);
		if (ticks >= RETREAT_TICKS) {
			int opening = ServerConfig.TURF_OPENING_TICKS.get();
			announceOne(w, "turf.wildhunt.opening", ChatFormatting.GREEN);
			next(Phase.RECOVERY);
			TurfWars.debug("OPENING {} for {}s", w.getName().getString(), opening / 20f);
		}
	}

	private void recovery(Mob a, Mob b) {
		Mob w = winner == 0 ? a : b;
		Mob l = winner == 0 ? b : a;
		flee(l, w);
		w.getNavigation().stop();
		if (ticks % 20 == 5) {
			Vec3 head = w.position().add(w.getLookAngle().scale(w.getBbWidth() * 0.6)).add(0, w.getBbHeight() * 0.7, 0);
			level.sendParticles(ParticleTypes.CLOUD, head.x, head.y, head.z, 3, 0.2, 0.1, 0.2, 0.01);
		}
		// The config is read again every tick, so a change to it during recovery takes effect.
		if (ticks >= ServerConfig.TURF_OPENING_TICKS.get()) {
			// Taken before end(), which marks the encounter COMPLETE.
			int lost = 1 - winner;
			end("complete", -1);
			// An intruding loser keeps its turf.
			if (!intruder[lost]) TurfWars.yieldTo(level, ids[lost], ids[winner]);
		}
	}

	// ---------------------------------------------------------------- events

	/** Called when one of the participants takes damage. */
	void onDamage(Mob victim, DamageSource source, float amount) {
		int v = indexOf(victim.getUUID());
		if (v < 0 || amount <= 0 || phase == Phase.COMPLETE) return;
		int o = 1 - v;
		Entity attacker = source.getEntity();
		// This is a percentage of max health, not a 0 to 1 fraction. For example, 6 damage on 40
		// max health gives 15.
		float fraction = amount / victim.getMaxHealth() * 100f;

		// Rival hits earn momentum in every phase except COMPLETE, but momentum is only read
		// during EXCHANGE.
		if (attacker != null && attacker.getUUID().equals(ids[o])) {
			// The rival earns momentum: damage percent scaled by its power and
			// its edge over this one's traits.
			float edge = 1f + profiles[o].edgeOver(profiles[v]);
			// For example, 15 percent with power 1.2 and an edge of 0.1 gives 15 × 1.2 × 1.1 =
			// 19.8.
			float gain = fraction * profiles[o].power() * edge;
			momentum[o] += gain;
			TurfWars.debug("MOMENTUM {} +{}", attacker.getName().getString(), Math.round(gain * 10) / 10f);
			return;
		}

		// A tamed animal's damage is counted as its owning player's.
		Player hunter = attacker instanceof Player p ? p
			: attacker instanceof OwnableEntity owned && owned.getOwner() instanceof Player owner ? owner
			: null;
		if (hunter == null) return;
		// Afterwards is hunting, not assistance.
		if (phase == Phase.RECOVERY || phase == Phase.RETREAT) return;
		// The total is kept per victim side for the whole encounter. With 40 max health, 1.6 total
		// damage starts adding pressure and 4.8 breaks the fight up.
		hunterDamage[v] += amount;
		float invested = hunterDamage[v] / victim.getMaxHealth();
		if (invested >= PLAYER_BREAK) {
			breakUp(victim, hunter);
		} else if (invested >= PLAYER_NOTICE) {
			// The hit that crosses the notice threshold already counts here. Half its percentage
			// goes to the victim's opponent.
			momentum[o] += fraction * 0.5f;
			TurfWars.debug("MOMENTUM (hunters) other side +{}", Math.round(fraction * 5) / 10f);
		}
	}

	private void breakUp(Mob victim, Player hunter) {
		TurfWars.debug("BROKEN by {} on {}", hunter.getName().getString(), victim.getName().getString());
		// End with a long cooldown and turn the victim on the hunter.
		end("hunters broke it up", 20 * 60);
		// Creative and spectator players are not made into targets.
		if (!hunter.isCreative() && !hunter.isSpectator()) victim.setTarget(hunter);
		if (hunter instanceof ServerPlayer sp) {
			sp.displayClientMessage(Component.translatable("turf.wildhunt.broken", victim.getDisplayName()).withStyle(ChatFormatting.RED), true);
		}
	}

	void end(String why, int cooldownTicks) {
		// Repeated calls are ignored, so only the first reason and cooldown apply.
		if (phase == Phase.COMPLETE) return;
		phase = Phase.COMPLETE;
		TurfWars.debug("COMPLETE ({})", why);
		for (int i = 0; i < 2; i++) {
			TurfWars.unlock(ids[i]);
			Mob mob = mob(i);
			// Only a target aimed at the rival is cleared, so a hunter set as target stays.
			if (mob != null && mob.getTarget() != null && mob.getTarget().getUUID().equals(ids[1 - i])) {
				mob.setTarget(null);
			}
			if (mob != null) mob.setSprinting(false);
		}
		TurfWars.finished(this, cooldownTicks);
	}

	// ---------------------------------------------------------------- presentation

	private void announce(Mob first, Mob second, String key, ChatFormatting colour) {
		Component text = Component.translatable(key, first.getDisplayName(), second.getDisplayName()).withStyle(colour);
		tell(first, text);
	}

	private void announceOne(Mob mob, String key, ChatFormatting colour) {
		tell(mob, Component.translatable(key, mob.getDisplayName()).withStyle(colour));
	}

	private void tell(Mob around, Component text) {
		// Every player within 72 blocks of the mob gets the text on the action bar.
		for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, new AABB(around.blockPosition()).inflate(72))) {
			p.displayClientMessage(text, true);
		}
	}
}

/*
 * Runs a horn weapon's combat on the server. Input handlers start steps on a per-player
 * WeaponState, and tick advances the running step one count per call: it lands hits through
 * strike, writes notes through note, and plays songs through perform and thunderclap. Per-player
 * data lives in five UUID-keyed static maps; forget clears all five, onDeath clears only some.
 * Each written note recomputes the state's gauge from the stave, and sync packs gauge, loaded note
 * and blessing time into one int for the player and everyone tracking them.
 */
package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.network.WeaponStatePayload;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Hunting Horn, server side.
 *
 * <p>Attacks write notes onto a stave of up to three notes. A recital plays the
 * songs the stave spells for every living player nearby; an encore replays the
 * last recital's songs for twice as long.
 */
public final class HuntingHornCombat {

	private HuntingHornCombat() {
	}

	/**
	 * Per-player step state, created lazily by state() and never by tick.
	 */
	private static final Map<UUID, WeaponState> STATES = new HashMap<>();
	/**
	 * The notes written so far, oldest first, kept to at most three by note().
	 */
	private static final Map<UUID, List<HornSong.HornNote>> STAVES = new HashMap<>();
	/** The last set of songs a player put down. An encore replays it for twice as long. */
	private static final Map<UUID, EnumSet<HornSong>> LAST_RECITAL = new HashMap<>();
	/** Ticks left of Storm's Blessing, per entity. */
	private static final Map<UUID, Integer> BLESSED = new HashMap<>();
	/**
	 * The note a poke writes; a player with no entry is treated as holding WHITE.
	 */
	private static final Map<UUID, HornSong.HornNote> LOADED = new HashMap<>();

	// client visible steps
	public static final int SWING = 1;
	/**
	 * Step ids go to clients in WeaponStatePayload; onAttack treats step 0 as no step running.
	 */
	public static final int BACKSWING = 2;
	public static final int SLAM = 3;
	public static final int RECITAL = 4;
	public static final int ENCORE = 5;
	public static final int POKE = 6;

	/**
	 * Length of a recital step; its song plays 8 counts before the end, at 22.
	 */
	private static final int RECITAL_TICKS = 30;
	/**
	 * Length of an encore step; its song plays 10 counts before the end, at 30.
	 */
	private static final int ENCORE_TICKS = 40;

	/**
	 * Horizontal hit distance for strike, widened by half the target's width.
	 */
	private static final double REACH = 4.2D;
	/**
	 * strike skips a target when the cosine between facing and the direction to it is below 0.1,
	 * which leaves an arc of about 84 degrees to each side.
	 */
	private static final double ARC_COS = 0.1D;

	/**
	 * State is created on first input; tick only runs the attacks of players that already have one.
	 */
	public static WeaponState state(ServerPlayer player) {
		return STATES.computeIfAbsent(player.getUUID(), id -> new WeaponState());
	}

	/**
	 * Drops every per-player entry, including the last recital that onDeath keeps.
	 */
	public static void forget(UUID id) {
		STATES.remove(id);
		STAVES.remove(id);
		LAST_RECITAL.remove(id);
		BLESSED.remove(id);
		LOADED.remove(id);
	}

	private static boolean holding(ServerPlayer player) {
		// Only the main hand counts, so a horn in the off hand does nothing.
		return player.getMainHandItem().getItem() instanceof HuntingHornItem;
	}

	private static HuntingHornItem horn(ServerPlayer player) {
		// Unchecked cast; callers first confirm holding(), as tick does before calling it.
		return (HuntingHornItem) player.getMainHandItem().getItem();
	}

	private static List<HornSong.HornNote> stave(ServerPlayer player) {
		return STAVES.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
	}

	public static HornSong.HornNote loaded(ServerPlayer player) {
		return LOADED.getOrDefault(player.getUUID(), HornSong.HornNote.WHITE);
	}

	// ---------------------------------------------------------------------
	// Player input
	// ---------------------------------------------------------------------

	/** Cycle the note the next poke writes onto the stave. */
	public static void onCycleNote(ServerPlayer player) {
		// Each press moves one constant along and wraps from the last back to the first; the pitch
		// matches the chime that note() plays for that note.
		if (!holding(player)) return;
		HornSong.HornNote[] all = HornSong.HornNote.values();
		HornSong.HornNote next = all[(loaded(player).ordinal() + 1) % all.length];
		LOADED.put(player.getUUID(), next);
		WeaponState s = state(player);
		float pitch = switch (next) {
			case WHITE -> 1.45F;
			case BLUE -> 1.0F;
			case GOLD -> 0.72F;
		};
		player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(),
				SoundSource.PLAYERS, 0.45F, pitch);
		sync(player, s);
	}

	public static boolean isBlessed(LivingEntity entity) {
		return BLESSED.getOrDefault(entity.getUUID(), 0) > 0;
	}

	public static void onAttack(ServerPlayer player) {
		if (!holding(player)) return;
		WeaponState s = state(player);
		// Attacks are ignored while a recital or encore plays, so neither can be cut short.
		if (s.step == RECITAL || s.step == ENCORE) return;

		if (player.isShiftKeyDown()) {
			// A new poke cannot restart one that is younger than 5 counts.
			if (s.step == POKE && s.stepTick < 5) return;
			s.begin(POKE);
			player.level().playSound(null, player.blockPosition(),
					SoundEvents.PLAYER_ATTACK_WEAK, SoundSource.PLAYERS, 0.8F, 1.3F);
			sync(player, s);
			return;
		}

		// The combo runs swing, backswing, slam and back to swing, and each link is accepted only
		// inside a window of counts into the current step. For example, pressing at count 10 of a
		// swing starts a backswing, while pressing at count 3 or 19 does nothing. A poke can
		// always be followed by a swing.
		if (s.step == POKE) {
			s.begin(SWING);
		} else if (s.step == 0) {
			s.begin(SWING);
		} else if (s.step == SWING && s.stepTick >= 6 && s.stepTick <= 18) {
			s.begin(BACKSWING);
		} else if (s.step == BACKSWING && s.stepTick >= 6 && s.stepTick <= 18) {
			s.begin(SLAM);
		} else if (s.step == SLAM && s.stepTick >= 8 && s.stepTick <= 22) {
			s.begin(SWING);
		} else {
			return;
		}
		// Pitch rises per step: 1.1 for swing and 1.2 for backswing, while a slam drops to 0.75.
		player.level().playSound(null, player.blockPosition(),
				SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9F,
				s.step == SLAM ? 0.75F : 1.0F + 0.1F * s.step);
		sync(player, s);
	}

	public static void onSpecialPress(ServerPlayer player) {
		if (!holding(player)) return;
		// Only records the hold; the song starts on release.
		state(player).specialHeld = 1;
	}

	public static void onSpecialRelease(ServerPlayer player) {
		if (!holding(player)) return;
		WeaponState s = state(player);
		s.specialHeld = 0;
		// A release during a playing song clears the hold but starts nothing.
		boolean wrapped = s.step == RECITAL || s.step == ENCORE;
		if (wrapped) return;

		// Sneaking picks the encore, which needs a previous recital; otherwise a recital needs at
		// least one written note. A failure plays a dispenser click and starts no step.
		if (player.isShiftKeyDown()) {
			EnumSet<HornSong> last = LAST_RECITAL.get(player.getUUID());
			if (last == null || last.isEmpty()) {
				player.level().playSound(null, player.blockPosition(),
						SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.7F, 1.3F);
				return;
			}
			s.begin(ENCORE);
			s.hitDone = false;
		} else {
			if (stave(player).isEmpty()) {
				player.level().playSound(null, player.blockPosition(),
						SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.7F, 1.4F);
				return;
			}
			s.begin(RECITAL);
			s.hitDone = false;
		}
		player.level().playSound(null, player.blockPosition(),
				SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 1.1F, 0.75F);
		sync(player, s);
	}

	// ---------------------------------------------------------------------
	// Tick
	// ---------------------------------------------------------------------

	public static void tick(ServerPlayer player) {
		// Looked up without creating, so a player who has never used the horn costs only the
		// blessing check.
		WeaponState s = STATES.get(player.getUUID());

		// blessing ticks out on its own whether or not the player swings, or ever held a horn
		Integer blessed = BLESSED.get(player.getUUID());
		if (blessed != null) {
			// At 1 or less the entry is removed and a fade message shown; otherwise it counts
			// down, and sparks appear whenever the remaining count is a multiple of 10.
			if (blessed <= 1) {
				BLESSED.remove(player.getUUID());
				player.displayClientMessage(Component.translatable("song.wildhunt.storms_blessing.fade")
						.withStyle(ChatFormatting.DARK_AQUA), true);
			} else {
				BLESSED.put(player.getUUID(), blessed - 1);
				if (blessed % 10 == 0 && player.level() instanceof ServerLevel server) {
					Vec3 p = player.position();
					server.sendParticles(ParticleTypes.ELECTRIC_SPARK,
							p.x, p.y + 1.0D, p.z, 2, 0.4D, 0.7D, 0.4D, 0.02D);
				}
			}
		}
		if (s == null) return;

		// Putting the horn away cancels any running step and tells the client once.
		if (!holding(player)) {
			if (s.isAttacking()) {
				s.reset();
				sync(player, s);
			}
			return;
		}
		if (!s.isAttacking()) return;
		s.stepTick++;
		// Each step scales this base damage: 1.05 for backswing, 1.45 for slam, 0.7 or 0.8 for
		// song hits and 0.6 for a poke.
		float dmg = horn(player).getBaseDamage();

		switch (s.step) {
			case SWING -> {
				// Each step lands its main hit once, guarded by hitDone, at a fixed count; it then
				// resets after its last count: 20 for swing and backswing, 24 for slam and 10 for
				// poke.
				if (!s.hitDone && s.stepTick >= 4) {
					s.hitDone = true;
					if (strike(player, dmg, 0.5D)) {
						note(player, HornSong.HornNote.WHITE);
					} else {
						note(player, HornSong.HornNote.WHITE);
					}
				}
				if (s.stepTick > 20) s.reset();
			}
			case BACKSWING -> {
				if (!s.hitDone && s.stepTick >= 5) {
					s.hitDone = true;
					strike(player, dmg * 1.05F, 0.6D);
					note(player, HornSong.HornNote.BLUE);
				}
				if (s.stepTick > 20) s.reset();
			}
			case SLAM -> {
				if (!s.hitDone && s.stepTick >= 7) {
					s.hitDone = true;
					strike(player, dmg * 1.45F, 1.0D);
					note(player, HornSong.HornNote.GOLD);
					// the slam kicks up a cloud in front of the player
					if (player.level() instanceof ServerLevel server) {
						Vec3 p = player.position().add(player.getLookAngle().scale(2.0D));
						server.sendParticles(ParticleTypes.CLOUD,
								p.x, p.y + 0.2D, p.z, 20, 0.7D, 0.1D, 0.7D, 0.03D);
					}
				}
				if (s.stepTick > 24) s.reset();
			}
			case RECITAL -> {
				// weaker hits while the recital plays
				if (s.stepTick == 8 || s.stepTick == 18) {
					strike(player, dmg * 0.7F, 0.4D);
				}
				// The songs called by the current stave play once at count 22. After count 30 the
				// stave is emptied and the gauge zeroed, so the same notes cannot be replayed
				// except through an encore.
				if (!s.hitDone && s.stepTick >= RECITAL_TICKS - 8) {
					s.hitDone = true;
					perform(player, HornSong.called(stave(player)), 1);
				}
				if (s.stepTick > RECITAL_TICKS) {
					// notes are spent when the song is heard
					stave(player).clear();
					s.reset();
					s.gauge = 0;
				}
			}
			case ENCORE -> {
				if (s.stepTick == 10 || s.stepTick == 22) {
					strike(player, dmg * 0.8F, 0.5D);
				}
				if (!s.hitDone && s.stepTick >= ENCORE_TICKS - 10) {
					s.hitDone = true;
					EnumSet<HornSong> last = LAST_RECITAL.get(player.getUUID());
					// A copy of the last set is passed and played with double length; perform
					// stores it again, so encores can repeat.
					perform(player, last == null ? List.of() : new ArrayList<>(last), 2);
				}
				if (s.stepTick > ENCORE_TICKS) s.reset();
			}
			case POKE -> {
				if (!s.hitDone && s.stepTick >= 3) {
					s.hitDone = true;
					strike(player, dmg * 0.6F, 0.25D);
					note(player, loaded(player));
				}
				if (s.stepTick > 10) s.reset();
			}
			// An unknown step id resets rather than looping forever.
			default -> s.reset();
		}
		// Sent on every count of a running step, so the client sees stepTick advance.
		sync(player, s);
	}

	public static void onDeath(ServerPlayer player) {
		// The state and last recital stay, so an encore is still available after respawn.
		WeaponState s = STATES.get(player.getUUID());
		if (s != null) {
			s.reset();
			s.gauge = 0;
			sync(player, s);
		}
		// the stave, the blessing and the loaded note go with you
		STAVES.remove(player.getUUID());
		BLESSED.remove(player.getUUID());
		LOADED.remove(player.getUUID());
	}

	// ---------------------------------------------------------------------
	// Notes and songs
	// ---------------------------------------------------------------------

	private static void note(ServerPlayer player, HornSong.HornNote n) {
		List<HornSong.HornNote> stave = stave(player);
		stave.add(n);
		// Keeps the newest three notes: writing WHITE onto [WHITE, BLUE, GOLD] leaves [BLUE, GOLD,
		// WHITE].
		while (stave.size() > 3) {
			stave.remove(0);
		}
		WeaponState s = state(player);
		s.gauge = HornSong.pack(stave);
		float pitch = switch (n) {
			case WHITE -> 1.45F;
			case BLUE -> 1.0F;
			case GOLD -> 0.72F;
		};
		player.level().playSound(null, player.blockPosition(),
				SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.8F, pitch);
		if (player.level() instanceof ServerLevel server) {
			Vec3 eye = player.getEyePosition();
			Vec3 p = eye.add(player.getLookAngle().scale(1.2D));
			server.sendParticles(n == HornSong.HornNote.GOLD ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
					p.x, p.y, p.z, 8, 0.3D, 0.3D, 0.3D, 0.02D);
		}
	}

	private static void perform(ServerPlayer player, List<HornSong> songs, int lengthMult) {
		// An empty song list plays a low bass note with a message, and leaves the last recital
		// unchanged.
		if (songs.isEmpty()) {
			player.level().playSound(null, player.blockPosition(),
					SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 1.0F, 0.6F);
			player.displayClientMessage(Component.translatable("song.wildhunt.none")
					.withStyle(ChatFormatting.DARK_GRAY), true);
			return;
		}
		ServerLevel level = player.serverLevel();
		List<Player> audience = level.getEntitiesOfClass(Player.class,
				new AABB(player.blockPosition()).inflate(HornSong.EARSHOT), Player::isAlive);
		if (!audience.contains(player)) audience.add(player);
		// With a multiplier of 2, an encore's effects last twice HornSong.DURATION.
		int duration = HornSong.DURATION * lengthMult;

		// Repeated songs collapse in the EnumSet, and the shown names follow enum order rather
		// than the order the songs were called.
		EnumSet<HornSong> called = EnumSet.noneOf(HornSong.class);
		for (HornSong song : songs) {
			called.add(song);
			// Thunderclap strikes once instead of giving an effect to the audience.
			if (song == HornSong.THUNDERCLAP) {
				thunderclap(player, lengthMult);
				continue;
			}
			if (song == HornSong.STORMS_BLESSING) {
				for (Player ally : audience) {
					// Overwrites any blessing time left rather than adding to it.
					BLESSED.put(ally.getUUID(), duration);
				}
				continue;
			}
			for (Player ally : audience) {
				ally.addEffect(new MobEffectInstance(song.effect(), duration,
						song.amplifier(), false, true, true));
			}
		}
		LAST_RECITAL.put(player.getUUID(), called);

		level.playSound(null, player.blockPosition(),
				SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 1.3F, lengthMult > 1 ? 1.2F : 0.95F);
		level.playSound(null, player.blockPosition(),
				SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7F, 1.4F);
		Vec3 p = player.position();
		// 36 note particles on a ring of radius 2.4, one every 10 degrees.
		for (int i = 0; i < 36; i++) {
			double a = Math.PI * 2.0D * i / 36.0D;
			level.sendParticles(ParticleTypes.NOTE,
					p.x + Math.cos(a) * 2.4D, p.y + 1.1D, p.z + Math.sin(a) * 2.4D, 1, 0.0D, 0.0D, 0.0D, 1.0D);
		}
		Component names = null;
		for (HornSong song : called) {
			Component one = Component.translatable(song.translationKey()).withStyle(song.colour());
			// Names are joined by two spaces; names is never null here because songs was not
			// empty.
			names = names == null ? one : names.copy().append(Component.literal("  ")).append(one);
		}
		Component header = Component.translatable(lengthMult > 1 ? "song.wildhunt.encore"
				: "song.wildhunt.recital").withStyle(ChatFormatting.GRAY);
		for (Player ally : audience) {
			ally.displayClientMessage(header.copy().append(Component.literal(" ")).append(names), true);
		}
	}

	/** Damages and knocks back every non-allied living entity around the player. */
	private static void thunderclap(ServerPlayer player, int mult) {
		ServerLevel level = player.serverLevel();
		// A recital gives radius 7.5, damage 1.6 times base and knockback 0.7; an encore gives 9,
		// 3.2 times base and 1.4.
		double radius = 6.0D + 1.5D * mult;
		float damage = horn(player).getBaseDamage() * 1.6F * mult;
		for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
				new AABB(player.blockPosition()).inflate(radius),
				e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player))) {
			if (victim.hurt(player.damageSources().playerAttack(player),
					Elements.boost(player, victim, damage))) {
				// Clearing the damage cooldown lets later hits in the same tick or step land.
				victim.invulnerableTime = 0;
				Elements.spark(level, player, victim);
				Vec3 push = victim.position().subtract(player.position()).normalize();
				// The push is passed negated because knockback moves the entity against the given
				// direction, so victims fly away from the player.
				victim.knockback(0.7D * mult, -push.x, -push.z);
			}
		}
		Vec3 p = player.position();
		level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
				p.x, p.y + 1.0D, p.z, 160, radius * 0.4D, 1.2D, radius * 0.4D, 0.4D);
		level.sendParticles(ParticleTypes.FLASH, p.x, p.y + 1.4D, p.z, 3, 0.4D, 0.4D, 0.4D, 0D);
		level.playSound(null, player.blockPosition(),
				SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.4F, 1.1F);
		// With no excluded player, every player within 24 blocks gets the screen shake.
		PacketDistributor.sendToPlayersNear(level, null,
				p.x, p.y, p.z, 24.0D, new ScreenShakePayload(
						p.x, p.y, p.z, 0.55F * mult, 18, 24.0F));
	}

	// ---------------------------------------------------------------------
	// Damage
	// ---------------------------------------------------------------------

	private static boolean strike(ServerPlayer player, float damage, double knock) {
		ServerLevel level = player.serverLevel();
		// Facing uses yaw only, so looking up or down does not narrow the arc.
		Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot()).normalize();
		boolean landed = false;
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
				player.getBoundingBox().inflate(REACH, 1.5D, REACH),
				e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player))) {
			if (target.distanceTo(player) > REACH + target.getBbWidth() * 0.5D) continue;
			Vec3 to = new Vec3(target.getX() - player.getX(), 0.0D, target.getZ() - player.getZ());
			// A target almost exactly above or below the player skips the arc test, because its
			// direction cannot be normalised reliably.
			if (to.lengthSqr() > 0.01D && look.dot(to.normalize()) < ARC_COS) continue;
			if (target.hurt(player.damageSources().playerAttack(player),
					Elements.boost(player, target, damage))) {
				target.invulnerableTime = 0;
				Elements.spark(level, player, target);
				Vec3 push = target.position().subtract(player.position()).normalize();
				target.knockback(knock, -push.x, -push.z);
				landed = true;
			}
		}
		// True only if at least one hurt() call was accepted.
		return landed;
	}

	private static void sync(ServerPlayer player, WeaponState s) {
		// gauge in the low bits, loaded note from bit 6, blessing seconds from bit 8
		int packed = s.gauge
				| ((loaded(player).ordinal() + 1) << 6)
				| (Math.min(127, BLESSED.getOrDefault(player.getUUID(), 0) / 20) << 8);
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
				new WeaponStatePayload(player.getId(), s.step, s.stepTick, isBlessed(player), packed));
	}
}

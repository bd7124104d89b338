/*
 * A stationary armor stand target that only player blows count against. Each counted hit plays a
 * shake, crit particles and a sound, and goes to HitFeedbackEvents. In coach mode, hits are also
 * gathered into a per-player bout that tick() closes after five idle seconds, sending that player
 * a total and a damage-per-second figure. Damage that bypasses invulnerability, or a hit from a
 * creative player, removes the dummy instead.
 */
package com.zenvoza.wildhunt.entity.npc;

import com.zenvoza.wildhunt.combat.HitFeedbackEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The training dummy: an armor stand that only players can hit; it shows hit feedback and cannot be pushed. */
public class TrainingDummyEntity extends ArmorStand {
  /**
   * 100 ticks without a hit ends a bout.
   */
  private static final int BOUT_IDLE = 20 * 5;
  /**
   * Persisted under the "Coach" tag; bouts themselves are not saved.
   */
  private boolean coach;

  /** One hunter's hits; once idle for BOUT_IDLE ticks it is summed up for them. */
  private static final class Bout { int hits; float damage; long first; long last; }
  /**
   * Keyed by player UUID, so several players can train on one dummy at once.
   */
  private final Map<UUID, Bout> bouts = new HashMap<>();

  public TrainingDummyEntity(EntityType<? extends TrainingDummyEntity> type, Level level) {
    super(type, level);
  }

  /** Whether this dummy tracks bouts and reports a summary to the hunter. */
  public boolean isCoach() { return coach; }

  @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("Coach", coach); }
  @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); coach = tag.getBoolean("Coach"); }

  /**
   * Immune to every source except invulnerability-bypassing damage, creative players and server
   * players, which are exactly the cases hurt() acts on.
   */
  @Override public boolean isInvulnerableTo(DamageSource source) {
    return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
        && !(source.getEntity() instanceof ServerPlayer); // any player's blow does count
  }

  /**
   * Knockback and all pushing are disabled so hits never move the dummy.
   */
  @Override public boolean isPushable() { return false; }
  @Override public void knockback(double strength, double x, double z) {}
  @Override public void push(double x, double y, double z) {}
  @Override public void push(Entity entity) {}

  @Override
  public boolean hurt(DamageSource source, float amount) {
    // Only the server handles hits; on the client this reports no damage.
    if (!(level() instanceof ServerLevel server) || isRemoved()) return false;
    if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) || source.isCreativePlayer()) {
      server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0, getZ(), 10, 0.3, 0.5, 0.3, 0.02);
      kill();
      return true;
    }
    // Mobs, projectiles without a player owner and environmental damage are ignored.
    if (!(source.getEntity() instanceof ServerPlayer hunter)) return false;
    lastHit = server.getGameTime();
    server.broadcastEntityEvent(this, (byte) 32); // the classic stand hit-shake
    Vec3 c = getBoundingBox().getCenter();
    server.sendParticles(ParticleTypes.CRIT, c.x, c.y, c.z, 6, 0.3, 0.4, 0.3, 0.1);
    server.playSound(null, blockPosition(), SoundEvents.ARMOR_STAND_HIT, SoundSource.NEUTRAL, 0.8F,
        0.9F + random.nextFloat() * 0.2F);
    HitFeedbackEvents.report(hunter, this, amount);
    if (coach) { // the bout collects the hits toward the summary
      // The start time is set only when the player's bout is first created.
      Bout bout = bouts.computeIfAbsent(hunter.getUUID(), id -> {
        Bout b = new Bout();
        b.first = server.getGameTime();
        return b;
      });
      bout.hits++;
      bout.damage += amount;
      bout.last = server.getGameTime();
    }
    return true;
  }

  @Override
  public void tick() {
    super.tick();
    // Closes each bout once 100 ticks have passed since its last hit.
    if (bouts.isEmpty() || !(level() instanceof ServerLevel server)) return;
    long now = server.getGameTime();
    var it = bouts.entrySet().iterator();
    while (it.hasNext()) {
      var e = it.next();
      Bout b = e.getValue();
      if (now - b.last < BOUT_IDLE) continue;
      it.remove();
      ServerPlayer hunter = server.getServer().getPlayerList().getPlayer(e.getKey());
      // A player who is offline is dropped without a summary.
      if (hunter == null) continue; // left the server; the session dies with them
      // The duration is floored at one second. Five hits totalling 30 damage from tick 1000 to
      // 1100 give 5 seconds and 6.0 per second; a single hit counts as one second, so its rate
      // equals its damage.
      double seconds = Math.max(1.0, (b.last - b.first) / 20.0);
      hunter.displayClientMessage(Component.translatable("hall.wildhunt.training.bout", b.hits,
          String.format("%.1f", b.damage), String.format("%.1f", b.damage / seconds)).withStyle(ChatFormatting.GOLD), true);
      // The summary in chat too, after the action bar.
      hunter.sendSystemMessage(Component.translatable("hall.wildhunt.training.bout", b.hits, String.format("%.1f", b.damage),
          String.format("%.1f", b.damage / seconds)).withStyle(ChatFormatting.GRAY));
    }
  }
}

/*
 * Drives a guild NPC through a repeating rest, walk and work cycle around its home, as a
 * three-phase state machine advanced by tick(). scan() fills two parallel lists (block and
 * standing cell, plus the matching work kind) that pick(), tick() and findSpots() all index by the
 * same position. Rescans happen only while resting, so the index held in current stays valid
 * through MOVE and WORK. stop() resets to a short rest whenever talking or attending interrupts
 * the goal.
 */
package com.zenvoza.wildhunt.entity.npc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Daily routine: rest (gesture), walk to a work spot, work it, repeat. */
public class NpcRoutineGoal extends Goal {
  public record Found(String anim, BlockPos block, BlockPos stand) {}

  /** Rescans around home and returns the work spots found, with their standing cells. */
  public List<Found> findSpots() { scan(); var out = new ArrayList<Found>();
    // Builds each result from the two parallel lists at the same index.
    for (int i = 0; i < spots.size(); i++) out.add(new Found(spotKinds.get(i).anim(), spots.get(i)[0], spots.get(i)[1]));
    return out; }

  private static final int SCAN_RADIUS = 18;
  private static final int RESCAN_TICKS = 20 * 60;

  private enum Phase { WAIT, MOVE, WORK }
  private final GuildNpcEntity npc;
  private Phase phase = Phase.WAIT;
  private int timer;
  /**
   * Index i here and in spotKinds describes the same spot; scan() clears and refills both
   * together.
   */
  private final List<BlockPos[]> spots = new ArrayList<>(); // [block, stand] per kind
  private final List<GuildNpcEntity.WorkSpot> spotKinds = new ArrayList<>();
  /**
   * Starts at RESCAN_TICKS so the very first WAIT tick scans at once.
   */
  private int scanAge = RESCAN_TICKS;
  /**
   * -1 means nothing picked yet, so pick() weighs every spot on the first choice.
   */
  private int current = -1;

  public NpcRoutineGoal(GuildNpcEntity npc) {
    this.npc = npc;
    this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    this.timer = npc.firstRestTicks();
  }

  @Override public boolean canUse() {
    return !npc.isTalking() && !npc.isAttending() && npc.isAlive();
  }
  @Override public boolean canContinueToUse() { return canUse(); }
  @Override public boolean requiresUpdateEveryTick() { return true; }

  /**
   * The rest is capped at 120 ticks so the NPC resumes its routine soon after a conversation ends.
   */
  @Override public void stop() { npc.setWorkAnim(""); npc.getNavigation().stop(); phase = Phase.WAIT; timer = Math.min(120, npc.restTicks()); }

  @Override
  public void tick() {
    // Rescanning clears the lists, so it is held back until WAIT, when current is not in use.
    if (++scanAge >= RESCAN_TICKS && phase == Phase.WAIT) scan();
    switch (phase) {
      case WAIT -> {
        lookAround();
        String gesture = npc.restGesture();
        // Gestures only while more than 40 rest ticks remain, with a 1 in 300 chance per tick.
        if (gesture != null && timer > 40 && npc.getRandom().nextInt(300) == 0) npc.gesture(gesture);
        if (--timer <= 0 && !spots.isEmpty()) {
          current = pick();
          BlockPos stand = spots.get(current)[1];
          npc.getNavigation().moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 0.55);
          phase = Phase.MOVE;
          timer = 20 * 15;
        }
      }
      case MOVE -> {
        BlockPos stand = spots.get(current)[1];
        // Checked before the decrement: if the timeout is about to expire and the NPC is still
        // over 2.5 blocks away (6.25 is 2.5 squared), it gives up and rests.
        if (timer <= 1 && npc.blockPosition().distSqr(stand) > 6.25) { // pathing failed: rest and try again later
          npc.getNavigation().stop();
          phase = Phase.WAIT; timer = npc.restTicks();
          break;
        }
        // Arriving within about 1.22 blocks, or running out the timer while within 2.5 blocks,
        // starts work.
        if (npc.blockPosition().distSqr(stand) <= 1.5 || --timer <= 0) {
          npc.getNavigation().stop();
          phase = Phase.WORK;
          timer = npc.workTicks();
          npc.setWorkAnim(spotKinds.get(current).anim());
        } else if (timer % 20 == 0) {
          npc.getNavigation().moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, 0.55);
        }
      }
      case WORK -> {
        BlockPos block = spots.get(current)[0];
        var kind = spotKinds.get(current);
        face(block);
        // The effect fires whenever the remaining timer is a multiple of every; with every 20 and
        // 100 work ticks it fires at 100, 80, 60, 40 and 20.
        if (kind.every() > 0 && timer % kind.every() == 0 && kind.effect() != null) kind.effect().accept(npc, block);
        if (--timer <= 0) { npc.setWorkAnim(""); phase = Phase.WAIT; timer = npc.restTicks(); }
      }
    }
  }

  /** Weighted choice among the other kinds; the current one is never picked twice in a row. */
  private int pick() {
    int n = spots.size();
    if (n == 1) return 0;
    int total = 0;
    for (int i = 0; i < n; i++) if (i != current) total += Math.max(1, spotKinds.get(i).weight());
    int roll = npc.getRandom().nextInt(total);
    for (int i = 0; i < n; i++) {
      if (i == current) continue;
      roll -= Math.max(1, spotKinds.get(i).weight());
      if (roll < 0) return i;
    }
    return (current + 1) % n; // unreachable
  }

  /** Idle gaze: look at a player in range, otherwise now and then at a random point ahead. */
  private void lookAround() {
    Player near = npc.level().getNearestPlayer(npc, 8);
    if (near != null && !near.isSpectator()) {
      npc.getLookControl().setLookAt(near, 30.0F, 30.0F);
    } else if (npc.getRandom().nextInt(80) == 0) {
      double a = Math.toRadians(npc.getYRot()) + (npc.getRandom().nextDouble() - 0.5) * 2.4;
      npc.getLookControl().setLookAt(npc.getX() - Math.sin(a) * 4, npc.getEyeY() + (npc.getRandom().nextDouble() - 0.6) * 1.5,
          npc.getZ() + Math.cos(a) * 4, 20.0F, 20.0F);
    }
  }

  /**
   * Turns body and head at most 10 degrees per tick toward the block centre; subtracting 90
   * converts the atan2 angle into Minecraft yaw.
   */
  private void face(BlockPos block) {
    double dx = block.getX() + 0.5 - npc.getX(), dz = block.getZ() + 0.5 - npc.getZ();
    float wanted = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
    float yaw = Mth.approachDegrees(npc.getYRot(), wanted, 10.0F);
    npc.setYRot(yaw);
    npc.yBodyRot = yaw;
    npc.getLookControl().setLookAt(block.getX() + 0.5, block.getY() + 0.9, block.getZ() + 0.5, 30.0F, 30.0F);
  }

  /**
   * Searches a 37 by 37 area from 3 below home to 4 above. A kind with no matching block, or no
   * standing cell beside it, is dropped, which is why the kind is stored alongside each spot.
   */
  private void scan() {
    scanAge = 0;
    spots.clear();
    spotKinds.clear();
    BlockPos home = npc.home();
    var kinds = npc.workSpots();
    if (kinds.isEmpty()) return;
    // Scan once, keep the matching block nearest to home for each kind.
    BlockPos[] best = new BlockPos[kinds.size()];
    double[] bestD = new double[kinds.size()];
    Arrays.fill(bestD, Double.MAX_VALUE);
    for (BlockPos p : BlockPos.betweenClosed(home.offset(-SCAN_RADIUS, -3, -SCAN_RADIUS), home.offset(SCAN_RADIUS, 4, SCAN_RADIUS))) {
      var state = npc.level().getBlockState(p);
      if (state.isAir()) continue;
      for (int k = 0; k < kinds.size(); k++) {
        double d = p.distSqr(home);
        // The strict comparison keeps the first block found when two are equally near.
        if (d < bestD[k] && kinds.get(k).block().test(state) && npc.workSpotAt(kinds.get(k), p)) {
          bestD[k] = d;
          best[k] = p.immutable();
        }
      }
    }
    for (int k = 0; k < kinds.size(); k++) {
      if (best[k] == null) continue;
      BlockPos stand = standNear(best[k]);
      if (stand != null) { spots.add(new BlockPos[] {best[k], stand}); spotKinds.add(kinds.get(k)); }
    }
  }

  /** The standing cell beside or on the block, nearest to home and no higher than home. */
  private BlockPos standNear(BlockPos block) {
    BlockPos home = npc.home();
    BlockPos best = null;
    double bestD = Double.MAX_VALUE;
    for (BlockPos column : new BlockPos[] {block.north(), block.south(), block.east(), block.west(), block}) {
      for (int dy = 1; dy >= -3; dy--) {
        BlockPos p = column.above(dy);
        if (p.getY() > home.getY() || p.getY() < home.getY() - 2 || !standable(p)) continue;
        double d = p.distSqr(home);
        if (d < bestD) { bestD = d; best = p; }
        break;
      }
    }
    return best;
  }

  private boolean standable(BlockPos p) { return standable(npc.level(), p); }

  /** A legal standing cell: no fluid, low collision, free head room and a sturdy floor. */
  public static boolean standable(Level level, BlockPos p) {
    var at = level.getBlockState(p);
    if (!at.getFluidState().isEmpty()) return false;
    var shape = at.getCollisionShape(level, p);
    // Low shapes up to 3/16 of a block, such as thin floor covers, still let an entity stand in
    // the cell.
    if (!shape.isEmpty() && shape.max(Direction.Axis.Y) > 0.1875) return false;
    BlockPos head = p.above();
    if (!level.getBlockState(head).getCollisionShape(level, head).isEmpty()) return false;
    BlockPos below = p.below();
    if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return false;
    return true;
  }
}

package com.zenvoza.wildhunt.entity.companion;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.item.VargrimGearItem;
import com.zenvoza.wildhunt.network.OpenCompanionScreenPayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Everything about a Vargrim being <i>yours</i>: the record that persists (in
 * the hunt data), the summon / dismiss / follow-up cycle, and the rest period.
 *
 * <p>The record is a {@link net.minecraft.nbt.CompoundTag} on the
 * {@link HuntState}: the entity's UUID, a snapshot of everything worth keeping
 * about the creature — name, health, mode, stance and its three worn pieces —
 * the rest deadline, the dismissed flag, and the dimension and position it last
 * was in.</p>
 *
 * <h3>The rest</h3>
 * <p>A Vargrim that retreats or goes down is out of action for a while
 * ({@link #REST_TICKS}, scaled by its rest multiplier). Calling it is refused
 * while the rest is on.</p>
 */
public final class CompanionService {
    /** Base rest length, in ticks, after a retreat. */
    public static final int REST_TICKS = 3600;
    /** Beyond this distance a call teleports the beast instead of having it run. */
    private static final double RECALL_DISTANCE = 48;
    /** How often, in ticks, the beast files an update on itself while out. */
    private static final int SNAPSHOT_EVERY = 200;

    /**
     * The class has only static members and is not meant to be instantiated.
     */
    private CompanionService() {
    }

    // --- The record -------------------------------------------------------------

    /** Null until the hunter has registered a Vargrim. */
    @Nullable
    public static CompoundTag record(ServerPlayer player) {
        return HuntService.state(player).getCompanion();
    }

    public static boolean hasCompanion(ServerPlayer player) {
        return record(player) != null;
    }

    /** Whether the rest is still on. */
    private static boolean resting(CompoundTag tag, long now) {
        // A missing RestUntil reads as 0, so a record without one is never resting.
        return tag.getLong("RestUntil") > now;
    }

    // --- Snapshots ----------------------------------------------------------------

    /**
     * File an update on a Vargrim: everything worth keeping about it, in the
     * record that survives it. Gathering and combat modes are stored as follow.
     */
    static void snapshot(VargrimEntity beast, ServerPlayer owner) {
        HuntState s = HuntService.state(owner);
        // The existing tag is updated in place, so keys this method never writes (RestUntil,
        // KennelRest) survive every snapshot.
        CompoundTag t = s.getCompanion() == null ? new CompoundTag() : s.getCompanion();
        t.putUUID("Uuid", beast.getUUID());
        if (beast.hasCustomName()) {
            // The name is stored as component JSON so formatting survives a round trip through
            // spawn().
            t.putString("Name", Component.Serializer.toJson(beast.getCustomName(), owner.registryAccess()));
        } else {
            t.remove("Name");
        }
        t.putFloat("Health", beast.getHealth());
        VargrimEntity.Mode mode = beast.getMode();
        // A stored GATHER or COMBAT would be restored by spawn(). Saving FOLLOW means a summoned
        // beast never resumes a foraging run or a fight.
        t.putInt("Mode", (mode == VargrimEntity.Mode.GATHER || mode == VargrimEntity.Mode.COMBAT
                ? VargrimEntity.Mode.FOLLOW : mode).ordinal());
        t.putBoolean("AttackStance", beast.isAttackStance());
        t.put("Gear", beast.saveGear());
        // Every snapshot clears the dismissed flag. Callers that dismiss (retreat, dismiss, rest)
        // must set Dismissed after calling snapshot, or it is lost.
        t.putBoolean("Dismissed", false);
        // Dimension and block position are stored as well, though the code shown here does not
        // read them back.
        t.putString("Dim", beast.level().dimension().location().toString());
        t.putLong("Pos", beast.blockPosition().asLong());
        s.setCompanion(t);
    }

    // --- Finding it --------------------------------------------------------------

    /** Your Vargrim, if it is somewhere in the player's level. */
    @Nullable
    public static VargrimEntity find(ServerPlayer player) {
        CompoundTag rec = record(player);
        if (rec == null || !rec.hasUUID("Uuid")) {
            return null;
        }
        // The search covers only the player's current level. A beast in another dimension or an
        // unloaded area reads as absent, so call() and onArrival() summon a new one.
        Entity e = player.serverLevel().getEntity(rec.getUUID("Uuid"));
        return e instanceof VargrimEntity beast && beast.isAlive() ? beast : null;
    }

    /**
     * The Vargrim's own report-in: if its owner is online and it is the one in
     * the owner's record, refresh the snapshot now and then; otherwise it is
     * removed.
     */
    static void check(VargrimEntity beast) {
        UUID ownerId = beast.getOwnerUUID();
        if (ownerId == null) {
            return;
        }
        // getServer() is null on the client side, which leaves no owner to look up.
        ServerPlayer owner = beast.level().getServer() == null ? null
                : beast.level().getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null) {
            return;    // offline
        }
        CompoundTag rec = record(owner);
        // A fresh summon writes a new UUID into the record. An older beast still standing
        // elsewhere then fails this match on its next check and is removed below.
        if (rec != null && rec.hasUUID("Uuid") && rec.getUUID("Uuid").equals(beast.getUUID())) {
            // This fires on every check whose tickCount falls in the first 40 ticks of each
            // 200-tick window, for example ticks 0–39 and 200–239. If check runs every tick, that
            // is up to 40 snapshots per window, not one.
            if (beast.tickCount % SNAPSHOT_EVERY < 40) {
                snapshot(beast, owner);
            }
            return;
        }
        // A beast that is no longer its owner's current one goes.
        WildHunt.LOGGER.info("A Vargrim at {} is not its owner's current one; it goes", beast.blockPosition());
        // Passengers are ejected before the discard so no rider is left mounted on a removed
        // entity.
        beast.ejectPassengers();
        beast.discard();
    }

    // --- Leaving -----------------------------------------------------------------

    /** The beast withdraws on its own: dismissed, resting, and at reduced health. */
    static void retreat(VargrimEntity beast) {
        ServerPlayer owner = ownerOf(beast);
        if (owner != null) {
            beast.deliver(owner);
            // The snapshot comes first so the record is guaranteed to exist before it is read on
            // the next line.
            snapshot(beast, owner);
            CompoundTag rec = record(owner);
            rec.putBoolean("Dismissed", true);
            // With a rest multiplier of 1.5, the rest is 3600 × 1.5 = 5400 ticks, shown as 4:30.
            rec.putLong("RestUntil", beast.level().getGameTime() + (long) (REST_TICKS * beast.restMult()));
            // This overwrites the health the snapshot just stored. The beast comes back at 60% of
            // its maximum, whatever it had when it left.
            rec.putFloat("Health", beast.getMaxHealth() * 0.6f);
            owner.sendSystemMessage(Component.translatable("companion.wildhunt.retreats", beast.getDisplayName())
                    .withStyle(ChatFormatting.RED));
        }
        // The beast vanishes even when the owner is offline, and in that case the record is left
        // untouched.
        vanish(beast);
    }

    /** The beast went down: dismissed, resting twice as long, at reduced health. */
    static void onDown(VargrimEntity beast) {
        ServerPlayer owner = ownerOf(beast);
        if (owner != null) {
            beast.deliver(owner);
            CompoundTag rec = record(owner);
            // The record can be missing here because no snapshot has just created it.
            if (rec != null) {
                rec.putBoolean("Dismissed", true);
                // Going down rests twice the base: 7200 ticks × restMult, so 6:00 at a multiplier
                // of 1. No snapshot is taken here, so the record keeps the last filed name, gear
                // and position, and the beast is not removed by this method.
                rec.putLong("RestUntil", beast.level().getGameTime() + (long) (REST_TICKS * 2 * beast.restMult()));
                rec.putFloat("Health", beast.getMaxHealth() * 0.6f);
                owner.sendSystemMessage(Component.translatable("companion.wildhunt.down", beast.getDisplayName())
                        .withStyle(ChatFormatting.RED));
            }
        }
    }

    @Nullable
    private static ServerPlayer ownerOf(VargrimEntity beast) {
        MinecraftServer server = beast.level().getServer();
        UUID id = beast.getOwnerUUID();
        return server != null && id != null ? server.getPlayerList().getPlayer(id) : null;
    }

    /** Away. The record keeps the rest; nothing of the creature does. */
    private static void vanish(VargrimEntity beast) {
        if (beast.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CLOUD, beast.getX(), beast.getY() + 0.8, beast.getZ(),
                    16, 0.6, 0.4, 0.6, 0.02);
            level.playSound(null, beast.blockPosition(), SoundEvents.WOLF_WHINE, SoundSource.NEUTRAL, 1f, 0.6f);
        }
        beast.ejectPassengers();
        beast.discard();
    }

    // --- Calling it home ---------------------------------------------------------

    /** Call the beast to you, registering one if there is no record. Refused while resting. */
    public static void call(ServerPlayer player) {
        CompoundTag rec = record(player);
        long now = player.serverLevel().getGameTime();
        // The first call with no record registers a beast, and no rest check applies.
        if (rec == null) {
            register(player);
            return;
        }
        // RestUntil is compared against the caller's level game time.
        if (resting(rec, now)) {
            long left = rec.getLong("RestUntil") - now;
            player.sendSystemMessage(Component.translatable("companion.wildhunt.resting", clock(left))
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        VargrimEntity beast = find(player);
        if (beast == null) {
            // The summoned beast gets a new UUID, and any older copy is removed by check().
            summon(player, player.position());
            return;
        }
        double dist = beast.distanceTo(player);
        // A ridden beast ignores the call entirely. Its mode is not changed and no message is
        // sent.
        if (beast.isVehicle()) {
            return;   // ridden; leave it be
        }
        beast.setMode(VargrimEntity.Mode.FOLLOW);
        // There are three bands: beyond 48 blocks it teleports, beyond 4 it sprints over at speed
        // 1.5, and within 4 it only barks.
        if (dist > RECALL_DISTANCE) {
            teleportNear(beast, player.position());
            player.sendSystemMessage(Component.translatable("companion.wildhunt.recalled", beast.getDisplayName())
                    .withStyle(ChatFormatting.AQUA));
        } else if (dist > 4) {
            beast.setSprinting(true);
            beast.getNavigation().moveTo(player, 1.5);
            beast.bark();
            player.sendSystemMessage(Component.translatable("companion.wildhunt.coming", beast.getDisplayName())
                    .withStyle(ChatFormatting.AQUA));
        } else {
            beast.bark();
        }
    }

    /** The whistle: needs one in the inventory, plays a note and then calls. */
    public static void whistle(ServerPlayer player) {
        if (!player.getInventory().contains(new ItemStack(ModItems.VARGRIM_WHISTLE.get()))) {
            player.displayClientMessage(Component.translatable("companion.wildhunt.no_whistle")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 1f, 1.7f);
        call(player);
    }

    /** No record yet: spawn a fresh Vargrim for the hunter. */
    private static void register(ServerPlayer player) {
        VargrimEntity beast = spawn(player, player.position(), null);
        if (beast == null) {
            return;
        }
        player.sendSystemMessage(Component.translatable("companion.wildhunt.registered")
                .withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.translatable("companion.wildhunt.registered_hint")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Tame an existing Vargrim and make it the hunter's companion. */
    static void adopt(ServerPlayer player, VargrimEntity beast) {
        // Any record blocks adoption, including a dismissed or resting one.
        if (hasCompanion(player)) {
            // Only one at a time.
            player.sendSystemMessage(Component.translatable("companion.wildhunt.already")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Taming comes before the snapshot so the record is filed for this owner.
        beast.tame(player);
        beast.setMode(VargrimEntity.Mode.FOLLOW);
        snapshot(beast, player);
        player.sendSystemMessage(Component.translatable("companion.wildhunt.registered")
                .withStyle(ChatFormatting.GOLD));
    }

    /** A hunter's hand on a beast that is not theirs: a courtesy note. */
    static void notYours(ServerPlayer player, VargrimEntity beast) {
        net.minecraft.network.chat.Component owner = beast.getOwner() != null
                ? beast.getOwner().getDisplayName()
                : net.minecraft.network.chat.Component.translatable("companion.wildhunt.someone");
        player.sendSystemMessage(Component.translatable("companion.wildhunt.not_yours",
                beast.getDisplayName(), owner).withStyle(ChatFormatting.GRAY));
    }

    /** Bring the record's Vargrim into the world at {@code near}. */
    @Nullable
    public static VargrimEntity summon(ServerPlayer player, Vec3 near) {
        CompoundTag rec = record(player);
        if (rec == null) {
            return null;
        }
        VargrimEntity beast = spawn(player, near, rec);
        if (beast != null) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.summoned", beast.getDisplayName())
                    .withStyle(ChatFormatting.AQUA));
        }
        return beast;
    }

    private static @Nullable VargrimEntity spawn(ServerPlayer player, Vec3 near, @Nullable CompoundTag rec) {
        ServerLevel level = player.serverLevel();
        VargrimEntity beast = ModEntities.VARGRIM.get().create(level);
        if (beast == null) {
            return null;
        }
        Vec3 at = findSpot(level, near, level.random);
        beast.moveTo(at.x, at.y, at.z, player.getYRot() + 180, 0);
        beast.setOwnerUUID(player.getUUID());
        beast.setTame(true, false);
        if (rec != null) {
            if (rec.contains("Name")) {
                beast.setCustomName(Component.Serializer.fromJson(rec.getString("Name"), player.registryAccess()));
            }
            // floorMod keeps an out-of-range or negative stored ordinal inside the enum instead of
            // throwing.
            beast.setMode(VargrimEntity.Mode.values()[Math.floorMod(rec.getInt("Mode"), VargrimEntity.Mode.values().length)]);
            beast.setAttackStance(rec.getBoolean("AttackStance"));
            // Gear is loaded before health is clamped, so the clamp uses the maximum as it stands
            // after loadGear.
            beast.loadGear(rec.getCompound("Gear"));
            // With no stored health, the beast spawns at full health.
            float health = rec.contains("Health") ? rec.getFloat("Health") : beast.getMaxHealth();
            // Stored health is clamped to [1, max]. A stored 0 cannot spawn a dead beast, and a
            // stored 80 against a max of 60 becomes 60.
            beast.setHealth(Math.max(1f, Math.min(beast.getMaxHealth(), health)));
        }
        level.addFreshEntity(beast);
        // This snapshot records the new entity's UUID, dimension and position, and clears
        // Dismissed. It must come after addFreshEntity so the stored data describes the entity now
        // in the world.
        snapshot(beast, player);
        // The record is non-null here because the snapshot above always sets one.
        record(player).remove("KennelRest");   // a fresh summon clears the kennel flag
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.8, at.z, 16, 0.6, 0.4, 0.6, 0.02);
        level.playSound(null, BlockPos.containing(at), SoundEvents.WOLF_AMBIENT, SoundSource.NEUTRAL, 1f, 0.55f);
        return beast;
    }

    /** Send the Vargrim away and mark the record dismissed. */
    public static void dismiss(ServerPlayer player) {
        VargrimEntity beast = find(player);
        if (beast == null) {
            return;
        }
        beast.deliver(player);
        snapshot(beast, player);
        record(player).putBoolean("Dismissed", true);
        player.sendSystemMessage(Component.translatable("companion.wildhunt.dismissed", beast.getDisplayName())
                .withStyle(ChatFormatting.GRAY));
        vanish(beast);
    }

    // --- Foraging -------------------------------------------------------------------

    /** How long, in ticks, after a foraging run before it can go foraging again. */
    public static final int GATHER_COOLDOWN = 900;

    /**
     * Send the beast out foraging — not while ridden, carrying something, or
     * on cooldown.
     */
    public static void gather(ServerPlayer player) {
        VargrimEntity beast = find(player);
        if (beast == null) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.gather.none")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        if (beast.getMode() == VargrimEntity.Mode.GATHER) {
            return;
        }
        if (beast.isVehicle()) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.gather.mounted")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        if (beast.isCarrying()) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.gather.carrying", beast.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        if (beast.gatherCooldown() > 0) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.gather.cooldown", beast.getDisplayName(),
                    clock(beast.gatherCooldown())).withStyle(ChatFormatting.GRAY));
            return;
        }
        beast.setMode(VargrimEntity.Mode.GATHER);
        beast.bark();
        player.sendSystemMessage(Component.translatable("companion.wildhunt.gather.start", beast.getDisplayName())
                .withStyle(ChatFormatting.AQUA));
    }

    /**
     * The foraging run has ended: start its cooldown and say what was found.
     */
    static void onGatherDone(VargrimEntity beast, ServerPlayer owner, boolean foundAny) {
        beast.setGatherCooldown(GATHER_COOLDOWN);
        beast.bark();
        if (beast.isCarrying()) {
            owner.sendSystemMessage(Component.translatable("companion.wildhunt.gather.found", beast.getDisplayName(), beast.forageLine())
                    .withStyle(ChatFormatting.GOLD));
        } else {
            owner.sendSystemMessage(Component.translatable("companion.wildhunt.gather.nothing", beast.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Flip the beast between Attack Stance and Defend Stance. */
    public static void toggleStance(ServerPlayer player) {
        VargrimEntity beast = find(player);
        if (beast == null) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.gather.none")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        beast.setAttackStance(!beast.isAttackStance());
        snapshot(beast, player);
        player.sendSystemMessage(Component.translatable(beast.isAttackStance()
                        ? "companion.wildhunt.stance.attack" : "companion.wildhunt.stance.defend",
                beast.getDisplayName()).withStyle(ChatFormatting.AQUA));
    }

    /** Set the beast's standing orders. */
    public static void setMode(ServerPlayer player, VargrimEntity.Mode mode) {
        VargrimEntity beast = find(player);
        if (beast == null) {
            return;
        }
        beast.setMode(mode);
        snapshot(beast, player);
        player.sendSystemMessage(Component.translatable("companion.wildhunt.mode." + mode.name().toLowerCase(),
                beast.getDisplayName()).withStyle(ChatFormatting.AQUA));
    }

    /** A hunter has arrived somewhere: bring the beast along unless dismissed or resting. */
    public static void onArrival(ServerPlayer player, Vec3 at) {
        CompoundTag rec = record(player);
        // Arrival brings the beast only when it is neither dismissed nor resting. A beast already
        // found in this level is left where it is.
        if (rec == null || rec.getBoolean("Dismissed") || resting(rec, player.serverLevel().getGameTime())) {
            return;
        }
        if (find(player) == null) {
            summon(player, at);
        }
    }

    // --- The companion panel ---------------------------------------------------------

    /** Open the companion panel for a live beast. */
    public static void openScreen(ServerPlayer player, VargrimEntity beast) {
        send(player, beast, false);
    }

    /** The payload for a live beast, in the chosen view. */
    private static void send(ServerPlayer player, VargrimEntity beast, boolean kennel) {
        CompoundTag rec = record(player);
        long now = player.serverLevel().getGameTime();
        // A past deadline is shown as no rest left, not as a negative value.
        long rest = rec == null ? 0 : Math.max(0, rec.getLong("RestUntil") - now);
        String owner = beast.getOwner() != null ? beast.getOwner().getDisplayName().getString() : "";
        PacketDistributor.sendToPlayer(player, new OpenCompanionScreenPayload(
                beast.getDisplayName().getString(), beast.getHealth(), beast.getMaxHealth(),
                beast.getMode().ordinal(), owner, beast.isVehicle(), rest, beast.forageLine(),
                beast.gatherCooldown(), beast.isAttackStance(),
                beast.gear(VargrimGearItem.Slot.SADDLE), beast.gear(VargrimGearItem.Slot.COLLAR),
                beast.gear(VargrimGearItem.Slot.CHARM), kennel, false));
    }

    /**
     * Open the companion panel in kennel view. With a beast in the world it is
     * the live view; otherwise the panel is built from the record alone and
     * flagged as such.
     */
    public static void openKennelScreen(ServerPlayer player) {
        VargrimEntity beast = find(player);
        if (beast != null) {
            send(player, beast, true);
            return;
        }
        CompoundTag rec = record(player);
        if (rec == null) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.kennel.none")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        long now = player.serverLevel().getGameTime();
        long rest = Math.max(0, rec.getLong("RestUntil") - now);
        Component named = rec.contains("Name")
                ? Component.Serializer.fromJson(rec.getString("Name"), player.registryAccess()) : null;
        String name = named != null ? named.getString()
                : Component.translatable("entity.wildhunt.vargrim").getString();
        ItemStack[] gear = gearFromRecord(player, rec);
        // The kennel view takes 60 as the base maximum and adds each stored piece's health bonus.
        float max = 60f;
        for (ItemStack s : gear) {
            if (s.getItem() instanceof VargrimGearItem g) {
                max += g.effects().health();
            }
        }
        // Stored health above that computed maximum is capped. A record with no health shows as
        // full.
        float health = rec.contains("Health") ? Math.min(max, rec.getFloat("Health")) : max;
        // Without a live beast, foraging is shown as empty with no cooldown. The owner shown is
        // the viewing player, and the last flag marks the view as built from the record.
        PacketDistributor.sendToPlayer(player, new OpenCompanionScreenPayload(
                name, health, max, rec.getInt("Mode"), player.getDisplayName().getString(),
                false, rest, "", 0, rec.getBoolean("AttackStance"), gear[0], gear[1], gear[2],
                true, true));
    }

    /** The three stored pieces, in enum order. */
    private static net.minecraft.world.item.ItemStack[] gearFromRecord(ServerPlayer player, CompoundTag rec) {
        CompoundTag g = rec.getCompound("Gear");
        net.minecraft.world.item.ItemStack[] out = new net.minecraft.world.item.ItemStack[3];
        int i = 0;
        for (VargrimGearItem.Slot slot : VargrimGearItem.Slot.values()) {
            // A piece that is missing or cannot be parsed shows as an empty slot. The array holds
            // one entry per Slot value, in enum order.
            out[i++] = g.contains(slot.key())
                    ? net.minecraft.world.item.ItemStack.parse(player.registryAccess(), g.get(slot.key()))
                    .orElse(net.minecraft.world.item.ItemStack.EMPTY)
                    : net.minecraft.world.item.ItemStack.EMPTY;
        }
        return out;
    }

    /**
     * The REST button. With a wounded beast in the world it is lodged, resting
     * one second per missing health point (scaled by its rest multiplier), and
     * comes back at full health. Without one: a rest not yet tended in the
     * kennel is halved; otherwise the beast is called.
     */
    public static void rest(ServerPlayer player) {
        CompoundTag rec = record(player);
        if (rec == null) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.kennel.none")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        long now = player.serverLevel().getGameTime();
        VargrimEntity beast = find(player);
        if (beast != null) {
            if (beast.isVehicle()) {
                player.sendSystemMessage(Component.translatable("companion.wildhunt.gather.mounted")
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            float missing = beast.getMaxHealth() - beast.getHealth();
            // Less than one point missing counts as unhurt, so nothing is lodged.
            if (missing < 1f) {
                player.sendSystemMessage(Component.translatable("companion.wildhunt.kennel.fine",
                        beast.getDisplayName()).withStyle(ChatFormatting.GRAY));
                return;
            }
            beast.deliver(player);
            snapshot(beast, player);
            // One second (20 ticks) per missing point. For example, 15 points missing at
            // multiplier 1 gives 300 ticks, shown as 0:15. The cast truncates fractional ticks.
            long ticks = (long) (missing * 20L * beast.restMult());
            rec = record(player);   // re-read after snapshot()
            rec.putBoolean("Dismissed", true);
            rec.putLong("RestUntil", now + ticks);
            rec.putFloat("Health", beast.getMaxHealth());
            // Marking the rest as already tended stops the halving further down from shortening a
            // kennel rest.
            rec.putBoolean("KennelRest", true);
            player.sendSystemMessage(Component.translatable("companion.wildhunt.kennel.rests", beast.getDisplayName(),
                    clock(ticks)).withStyle(ChatFormatting.AQUA));
            vanish(beast);
            return;
        }
        if (resting(rec, now)) {
            long left = rec.getLong("RestUntil") - now;
            if (!rec.getBoolean("KennelRest")) {
                // The halving happens once per rest, because KennelRest is set alongside it. For
                // example, 7200 ticks left becomes 3600, shown as 3:00. spawn() clears the flag
                // again.
                left /= 2;
                rec.putLong("RestUntil", now + left);
                rec.putBoolean("KennelRest", true);
                player.sendSystemMessage(Component.translatable("companion.wildhunt.kennel.tended", clock(left))
                        .withStyle(ChatFormatting.AQUA));
            } else {
                player.sendSystemMessage(Component.translatable("companion.wildhunt.resting", clock(left))
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        call(player);   // rested: call it out
    }

    // --- Gear ------------------------------------------------------------------------

    /** The low three bits pick the slot; bit 8 marks the kennel view. */
    private static VargrimGearItem.Slot slotOf(int arg) {
        // arg & 7 gives 0–7, and floorMod wraps it onto the slot count. With three slots, 5
        // selects index 2. Bit value 8 is read by the callers as the kennel-view flag.
        return VargrimGearItem.Slot.values()[Math.floorMod(arg & 7, VargrimGearItem.Slot.values().length)];
    }

    /** Fit a piece of gear from the hunter's inventory onto the Vargrim. */
    public static void equip(ServerPlayer player, int arg) {
        VargrimGearItem.Slot slot = slotOf(arg);
        VargrimEntity beast = find(player);
        if (beast == null) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.gather.none")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // A squared distance of 64 means the player must be within 8 blocks.
        if (beast.distanceToSqr(player) > 64) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.too_far", beast.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // The first matching piece in inventory order is used. If it cannot be fitted (a charm
            // with no collar), no later stack is tried.
            if (s.getItem() instanceof VargrimGearItem g && g.slot() == slot) {
                if (fit(player, beast, s)) {
                    send(player, beast, (arg & 8) != 0);   // the gear changed: refresh in place
                }
                return;
            }
        }
        player.sendSystemMessage(Component.translatable("companion.wildhunt.nothing_to_fit").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Take a slot empty. The Collar carries the Charm with it — a charm
     * needs its collar.
     */
    public static void unequip(ServerPlayer player, int arg) {
        VargrimGearItem.Slot slot = slotOf(arg);
        VargrimEntity beast = find(player);
        if (beast == null) {
            return;
        }
        if (beast.distanceToSqr(player) > 64) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.too_far", beast.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        takeOff(player, beast, slot);
        // Removing the collar also removes the charm, keeping the rule that a charm is worn only
        // over a collar.
        if (slot == VargrimGearItem.Slot.COLLAR) {
            takeOff(player, beast, VargrimGearItem.Slot.CHARM);
        }
        // One snapshot covers both removals.
        snapshot(beast, player);
        send(player, beast, (arg & 8) != 0);
    }

    /** Right-clicking the beast with a piece of gear fits it there and then. */
    static void equipHeld(ServerPlayer player, VargrimEntity beast, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.getItem() instanceof VargrimGearItem) {
            fit(player, beast, held);
        }
    }

    private static boolean fit(ServerPlayer player, VargrimEntity beast, ItemStack from) {
        VargrimGearItem gear = (VargrimGearItem) from.getItem();
        // A charm is refused unless the collar slot holds an actual gear item.
        if (gear.slot() == VargrimGearItem.Slot.CHARM
                && !(beast.gear(VargrimGearItem.Slot.COLLAR).getItem() instanceof VargrimGearItem)) {
            player.sendSystemMessage(Component.translatable("companion.wildhunt.needs_collar").withStyle(ChatFormatting.GRAY));
            return false;
        }
        // split(1) takes a single item off the hunter's stack, so a stack of three leaves two
        // behind.
        ItemStack piece = from.split(1);
        ItemStack old = beast.gear(gear.slot());
        beast.setGear(gear.slot(), piece);
        // The old piece is read before setGear and handed back after it, so the slot is never
        // empty in between.
        if (!old.isEmpty()) {
            // Whatever was worn goes back to the hunter, or is dropped.
            HuntService.giveOrDrop(player, old);
        }
        beast.level().playSound(null, beast.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                SoundSource.NEUTRAL, 1f, 0.9f);
        player.sendSystemMessage(Component.translatable("companion.wildhunt.fitted", beast.getDisplayName(), piece.getHoverName())
                .withStyle(ChatFormatting.AQUA));
        snapshot(beast, player);
        return true;
    }

    private static void takeOff(ServerPlayer player, VargrimEntity beast, VargrimGearItem.Slot slot) {
        ItemStack old = beast.gear(slot);
        if (old.isEmpty()) {
            return;
        }
        beast.setGear(slot, ItemStack.EMPTY);
        HuntService.giveOrDrop(player, old);
        player.sendSystemMessage(Component.translatable("companion.wildhunt.removed", old.getHoverName(), beast.getDisplayName())
                .withStyle(ChatFormatting.GRAY));
    }

    // --- Moving it ---------------------------------------------------------------

    /** Teleport the beast to a clear spot near a point. */
    static void teleportNear(VargrimEntity beast, Vec3 near) {
        if (!(beast.level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 at = findSpot(level, near, level.random);
        beast.getNavigation().stop();
        beast.teleportTo(at.x, at.y, at.z);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.5, at.z, 8, 0.5, 0.2, 0.5, 0.02);
    }

    /** A point 2–5 blocks from {@code near} with headroom and something solid underfoot. */
    static Vec3 findSpot(ServerLevel level, Vec3 near, net.minecraft.util.RandomSource random) {
        BlockPos base = BlockPos.containing(near);
        // Up to 24 random tries. Each picks a radius of 2–5 blocks, rounded to a block position,
        // so the actual offset can differ slightly from r.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double r = 2 + random.nextDouble() * 3;
            int x = base.getX() + (int) Math.round(Math.cos(angle) * r);
            int z = base.getZ() + (int) Math.round(Math.sin(angle) * r);
            // Scanning runs from 2 blocks above down to 4 below, so the highest standable block in
            // that column wins.
            for (int y = base.getY() + 2; y >= base.getY() - 4; y--) {
                BlockPos p = new BlockPos(x, y, z);
                if (standable(level, p)) {
                    return new Vec3(x + 0.5, y, z + 0.5);
                }
            }
        }
        // If all 24 tries fail, the exact point is returned, with no check for headroom or
        // footing.
        return near;   // no spot found: use the point itself
    }

    private static boolean standable(ServerLevel level, BlockPos p) {
        BlockState floor = level.getBlockState(p.below());
        // Fluid under the feet rejects the spot, even on a block that counts as solid.
        if (!floor.isSolid() || !floor.getFluidState().isEmpty()) {
            return false;
        }
        // The feet block and the head block must both have no collision shape and no fluid, so
        // waterlogged blocks are rejected.
        for (int i = 0; i < 2; i++) {
            BlockState s = level.getBlockState(p.above(i));
            if (!s.getCollisionShape(level, p.above(i)).isEmpty() || !s.getFluidState().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static String clock(long ticks) {
        // Negative ticks show as 0:00. 3600 ticks is 180 seconds, shown as "3:00".
        long secs = Math.max(0, ticks) / 20;
        return String.format("%d:%02d", secs / 60, secs % 60);
    }
}

/*
 * Spawns a ground object that shows a display item at a given scale, drifts under light gravity
 * and friction, and discards itself once its life counter runs out. Players start a timed carve
 * through beginCarve, and each server tick counts down every player's progress in the carving map.
 * A carve is cancelled if the player is gone, dead, more than 5 blocks away or sprinting. A
 * finished carve rolls the loot table into the player's inventory, reports each stack to
 * HuntService and adds the player's UUID to a set that allows one carve per player. The item,
 * scale, loot table, remaining life and that set are saved with the entity, while carves still in
 * progress are not saved. On the client the entity only moves and emits smoke.
 */
package com.zenvoza.wildhunt.carve;

import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * A severed part lying on the ground: a display item at part scale with
 * light gravity. Carving is time-based — the player has to stay close and
 * not sprint for ~1s of chopping, then the part's loot table pops out.
 * One carve per player per part; the part despawns after a while if ignored.
 */
public class SeveredPartEntity extends Entity implements Carvable {
    /**
     * Item and scale are synced entity data, so the client copy returns the same values from
     * getItem and getScale as the server.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(SeveredPartEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.defineId(SeveredPartEntity.class, EntityDataSerializers.FLOAT);

    /**
     * 3600 ticks, which is 180 seconds at 20 ticks per second; only the server counts it down.
     */
    public static final int LIFETIME = 20 * 180; // 3 min of gathering dust
    /**
     * A carve starts at 20 and loses one per tick, so it finishes on the 20th server tick after
     * beginCarve, when the count reaches 0.
     */
    public static final int CARVE_TICKS = 20;    // ~1s of chopping in front of it

    /**
     * May be null, in which case a finished carve yields nothing and the message shows "...".
     */
    private ResourceLocation lootTable;
    /**
     * UUIDs of players who completed a carve; these are persisted so a reload does not allow a
     * second carve.
     */
    private final Set<UUID> carved = new HashSet<>();
    /**
     * Player UUID to ticks still needed; never saved, so a reload drops carves in progress.
     */
    private final Map<UUID, Integer> carving = new HashMap<>();
    private int life = LIFETIME;

    public SeveredPartEntity(EntityType<? extends SeveredPartEntity> type, Level level) {
        super(type, level);
    }

    public static SeveredPartEntity spawn(ServerLevel level, Vec3 pos, ItemStack display, float scale,
                                          ResourceLocation lootTable, Vec3 push) {
        SeveredPartEntity part = new SeveredPartEntity(ModEntities.SEVERED_PART.get(), level);
        part.setPos(pos.x, pos.y, pos.z);
        // Stores a copy, so later changes to the caller's stack do not alter the displayed item.
        part.entityData.set(DATA_ITEM, display.copy());
        part.entityData.set(DATA_SCALE, scale);
        part.lootTable = lootTable;
        part.setYRot(level.random.nextFloat() * 360f);
        // A fixed 0.35 upward pop is added to the push, so a zero push still makes the part hop.
        part.setDeltaMovement(push.x, 0.35 + push.y, push.z);
        level.addFreshEntity(part);
        return part;
    }

    public ItemStack getItem() {
        return this.entityData.get(DATA_ITEM);
    }

    public float getScale() {
        return this.entityData.get(DATA_SCALE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
        builder.define(DATA_SCALE, 1.0f);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.isNoGravity()) {
            // Gravity of 0.04 per tick is applied before the move, then velocity is damped:
            // horizontally by 0.6 on the ground or 0.98 in the air, and vertically by 0.98 always.
            this.setDeltaMovement(this.getDeltaMovement().add(0, -0.04, 0));
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        float friction = this.onGround() ? 0.6f : 0.98f;
        this.setDeltaMovement(this.getDeltaMovement().multiply(friction, 0.98, friction));
        // settle on the ground instead of trundling forever
        if (this.onGround() && this.getDeltaMovement().y < 0) {
            // A downward speed is flipped and cut to 30%, e.g. -0.2 becomes +0.06, so each bounce
            // shrinks until it stops.
            this.setDeltaMovement(this.getDeltaMovement().multiply(1, -0.3, 1));
        }

        // The client only moves and shows smoke on about 1 in 12 ticks, then returns, so life and
        // carving change only on the server.
        if (level().isClientSide) {
            if (random.nextInt(12) == 0) {
                level().addParticle(ParticleTypes.SMOKE, getRandomX(0.8), getY() + 0.3,
                        getRandomZ(0.8), 0, 0.02, 0);
            }
            return;
        }

        ServerLevel server = (ServerLevel) level();
        life--;

        // An explicit iterator is used so finished or interrupted entries can be removed while
        // looping.
        Iterator<Map.Entry<UUID, Integer>> it = carving.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            ServerPlayer player = server.getServer().getPlayerList().getPlayer(e.getKey());
            // A null player has logged off and gets no message; the other cases get the red
            // interrupted notice.
            if (player == null || !player.isAlive()
                    || player.distanceTo(this) > 5.0 || player.isSprinting()) {
                if (player != null) {
                    player.displayClientMessage(Component.translatable("carve.wildhunt.interrupted")
                            .withStyle(ChatFormatting.RED), true);
                }
                it.remove();
                continue;
            }
            int left = e.getValue() - 1;
            // With a start of 20, left takes the values 14, 7 and 0 here, giving three swings with
            // chop effects per carve, the last on the finishing tick.
            if (left % 7 == 0) {
                player.swing(InteractionHand.MAIN_HAND, true);
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                Blocks.NETHER_WART_BLOCK.defaultBlockState()),
                        this.getX(), this.getY() + 0.3, this.getZ(), 5, 0.3, 0.1, 0.3, 0.05);
                server.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.HONEY_BLOCK_BREAK, SoundSource.NEUTRAL, 0.7f, 0.9f);
            }
            if (left <= 0) {
                // The entry is removed before finishCarve runs, so the player counts as no longer
                // carving when the part is marked as carved.
                it.remove();
                finishCarve(player, server);
            } else {
                e.setValue(left);
            }
        }

        // In the last 10 seconds (life below 200), light ash every 6 ticks shows that the part is
        // about to vanish.
        if (life < 20 * 10 && tickCount % 6 == 0) {
            server.sendParticles(ParticleTypes.ASH, this.getX(), this.getY() + 0.3,
                    this.getZ(), 3, 0.5, 0.2, 0.5, 0.03);
        }
        if (life <= 0) {
            server.sendParticles(ParticleTypes.ASH, this.getX(), this.getY() + 0.3,
                    this.getZ(), 30, 0.8, 0.3, 0.8, 0.08);
            // This runs after the carving loop, so a carve that completes on the final tick still
            // pays out.
            discard();
        }
    }

    @Override
    public boolean isCarcass() {
        return true;
    }

    @Override
    public void beginCarve(ServerPlayer player) {
        // A second call while the timer is running is ignored and does not restart it.
        if (this.isRemoved() || carving.containsKey(player.getUUID())) return;
        if (carved.contains(player.getUUID())) {
            player.displayClientMessage(Component.translatable("carve.wildhunt.part_taken")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // Progress is ticked down only in tick on the server.
        carving.put(player.getUUID(), CARVE_TICKS);
        player.swing(InteractionHand.MAIN_HAND, true);
        player.displayClientMessage(Component.translatable("carve.wildhunt.carving_part",
                        getItem().getHoverName())
                .withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * The player is marked as carved before the loot roll, so the part stays claimed even if the
     * roll yields nothing. Loot uses the gift parameter set, with the player as this entity and
     * the part's position as origin. Names are nested pairwise, so A, B and C become join(join(A,
     * B), C), and stacks larger than one are shown with their count.
     */
    private void finishCarve(ServerPlayer player, ServerLevel server) {
        carved.add(player.getUUID());
        Component got = null;
        if (lootTable != null) {
            LootTable table = server.getServer().reloadableRegistries()
                    .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, lootTable));
            LootParams params = new LootParams.Builder(server)
                    .withParameter(LootContextParams.THIS_ENTITY, player)
                    .withParameter(LootContextParams.ORIGIN, this.position())
                    .create(LootContextParamSets.GIFT);
            for (ItemStack stack : table.getRandomItems(params)) {
                Component name = stack.getCount() > 1
                        ? Component.translatable("carve.wildhunt.item_count", stack.getHoverName(), stack.getCount())
                        : stack.getHoverName();
                got = got == null ? name
                        : Component.translatable("carve.wildhunt.item_join", got, name);
                // HuntService sees each stack before it goes to the inventory; anything the
                // inventory does not accept is dropped at the player.
                HuntService.recordCarve(player, stack);
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
        }
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.NETHER_WART_BLOCK.defaultBlockState()),
                this.getX(), this.getY() + 0.3, this.getZ(), 12, 0.4, 0.2, 0.4, 0.08);
        server.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 0.9f, 0.7f);
        server.playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 0.9f);
        player.displayClientMessage(Component.translatable("carve.wildhunt.carved_part",
                        got == null ? Component.literal("...") : got)
                .withStyle(ChatFormatting.GOLD), true);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_ITEM, ItemStack.parseOptional(
                this.registryAccess(), tag.getCompound("Item")));
        this.entityData.set(DATA_SCALE, tag.contains("Scale") ? tag.getFloat("Scale") : 1f);
        this.lootTable = tag.contains("LootTable") ? ResourceLocation.tryParse(tag.getString("LootTable")) : null;
        this.life = tag.contains("Life") ? tag.getInt("Life") : LIFETIME;
        carved.clear();
        for (Tag t : tag.getList("Carved", Tag.TAG_INT_ARRAY)) {
            carved.add(NbtUtils.loadUUID(t));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // An empty item is left out of the tag. UUIDs are written as int arrays, which matches the
        // list type read back in readAdditionalSaveData.
        if (!getItem().isEmpty()) {
            tag.put("Item", getItem().save(this.registryAccess()));
        }
        tag.putFloat("Scale", getScale());
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.toString());
        }
        tag.putInt("Life", life);
        ListTag list = new ListTag();
        for (UUID id : carved) {
            list.add(NbtUtils.createUUID(id));
        }
        tag.put("Carved", list);
    }
}

// Stand-in for Minecraft 1.21.1: a player entity: inventory-backed equipment, abilities, hunger, item cooldowns, profile, its tick (PlayerTickEvent.Pre/Post), the plain melee attack (AttackEntityEvent) and entity interaction (EntityInteract).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Minecraft's player also gets attack speed, luck, interaction-range and mining
        // attributes; this stub adds only these two.
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public String getScoreboardName() {
        return gameProfile.getName();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public boolean canUseGameMasterBlocks() {
        return abilities.instabuild && getPermissionLevel() >= 2;
    }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    /** One tick, between PlayerTickEvent.Pre and PlayerTickEvent.Post (on either side). */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        // Minecraft's player tick also handles sleeping, closes invalid menus and updates pose;
        // this stub only ticks cooldowns and server-side hunger.
        super.tick();
        cooldowns.tick();
        if (!level().isClientSide) foodData.tick(this);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** A crouching rider gets off (the server decides, from the client's input). */
    @Override
    public void rideTick() {
        // Minecraft also checks isPassenger and clears the shift-key flag after dismounting; this
        // stub does neither.
        if (!level().isClientSide && isShiftKeyDown()) stopRiding();
        else super.rideTick();
    }

    /** Sneaking turns a use on a block into a plain item use. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Walks at the MOVEMENT_SPEED attribute, then touches (picks up) the item entities and arrows within reach, as the server-side player does each tick. */
    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
        if (level().isClientSide || !isAlive() || isSpectator()) return;
        // Minecraft widens this box to a ridden vehicle's box and heals in peaceful; this stub
        // does neither.
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
            e.playerTouch(this);
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also blocks drowning, fall, fire and freeze damage when their game rules are
        // off; this stub does not.
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    // --- equipment lives in the inventory ---

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Minecraft passes the old and new stacks to onEquipItem here; this stub only stores the
        // stack.
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
            default -> { }
        }
    }

    /** A player drops its whole inventory, unless the keepInventory rule holds. */
    @Override
    protected void dropAllDeathLoot(DamageSource source) {
        super.dropAllDeathLoot(source);
        // Minecraft first destroys items with Curse of Vanishing; this stub drops everything.
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    /** Throws the stack from eye height: forward along the look, or in a random direction. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setThrower(this);
        // In Minecraft the two-argument drop's flag names the thrower and throws forward; here it
        // selects the random throw, and the forward throw lacks Minecraft's small random jitter.
        if (throwRandomly) {
            float speed = getRandom().nextFloat() * 0.5F;
            float angle = getRandom().nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
        } else {
            float yaw = getYRot() * (float) (Math.PI / 180.0);
            float pitch = getXRot() * (float) (Math.PI / 180.0);
            item.setDeltaMovement(-Mth.sin(yaw) * Mth.cos(pitch) * 0.3, -Mth.sin(pitch) * 0.3 + 0.1, Mth.cos(yaw) * Mth.cos(pitch) * 0.3);
        }
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    /**
     * The plain melee hit, after AttackEntityEvent (cancelled, nothing happens): ATTACK_DAMAGE through hurt() with a
     * player-attack source; a sprinting hit knocks the target back further.
     */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable()) return;
        // Minecraft scales damage by attack cooldown and adds critical, sweep, enchantment and
        // knockback-attribute effects; this stub uses the bare attribute value.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (damage <= 0.0F) return;
        float knockback = isSprinting() ? 1.0F : 0.0F;
        if (!target.hurt(damageSources().playerAttack(this), damage)) return;
        if (knockback > 0.0F && target instanceof LivingEntity living) {
            float yaw = getYRot() * (float) (Math.PI / 180.0);
            living.knockback(knockback * 0.5F, Mth.sin(yaw), -Mth.cos(yaw));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            setSprinting(false);
        }
        setLastHurtMob(target);
    }

    /**
     * Uses a hand on an entity: PlayerInteractEvent.EntityInteract (cancelled, its cancellation result), then the
     * entity's own interaction, then the held item's interaction with a living target.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        ItemStack before = stack.copy();
        InteractionResult result = target.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < before.getCount()) stack.setCount(before.getCount());
            return result;
        }
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            ItemStack used = abilities.instabuild ? before : stack;
            InteractionResult itemResult = used.interactLivingEntity(this, living, hand);
            if (itemResult.consumesAction()) {
                if (used.isEmpty() && !abilities.instabuild) setItemInHand(hand, ItemStack.EMPTY);
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag(), registryAccess()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10), registryAccess());
        inventory.selected = tag.getInt("SelectedItemSlot");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}

// Stand-in for Minecraft 1.21.1: ClientPacketListener, the client's end of the connection in this one-JVM host: each tick it brings over what the server would send (level, entities in tracking range, the player's own state), and it carries the player's look, hotbar slot and movement input to the server player.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    /**
     * Always empty here, unlike the game, where the set comes from the server at login and
     * normally holds at least the vanilla flag. Checks of which features an item or block needs
     * can therefore give other answers.
     */
    private final FeatureFlagSet enabledFeatures = FeatureFlagSet.of();
    private ClientLevel level;
    private int messagesSeen;
    private Component actionBarSeen;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public ClientLevel getLevel() {
        return level;
    }

    // The login: the client level of the player's dimension with the local player in it.
    public void handleLogin() {
        enterLevel(serverPlayer.serverLevel(), null);
    }

    // A new local player at login, the same one moved over on a dimension change.
    private void enterLevel(ServerLevel serverLevel, LocalPlayer player) {
        level = new ClientLevel(serverLevel);
        if (player == null) {
            player = new LocalPlayer(level, serverPlayer.getGameProfile(), this);
        } else {
            player.setLevel(level);
            player.unsetRemoved();
        }
        player.setId(serverPlayer.getId());
        player.setUUID(serverPlayer.getUUID());
        player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        applyLiving(serverPlayer, player, serverPlayer.getEntityData().getNonDefaultValues());
        applyPlayer(player);
        level.addEntity(player);
        minecraft.setLevel(level, player);
        spawnNewEntities();
    }

    // ---- what the server sends each tick

    public void tick() {
        if (serverPlayer.level() != level.serverLevel()) {
            LocalPlayer player = minecraft.player;
            level.removeEntity(player.getId(), Entity.RemovalReason.CHANGED_DIMENSION);
            enterLevel(serverPlayer.serverLevel(), player);
        }
        level.syncTime();
        ServerLevel server = level.serverLevel();
        List<Entity> gone = new ArrayList<>();
        for (Entity copy : level.getAllEntities()) {
            if (copy == minecraft.player) continue;
            Entity source = server.getEntity(copy.getUUID());
            if (source == null || !isTracked(source)) gone.add(copy);
        }
        for (Entity copy : gone) level.removeEntity(copy.getId(), Entity.RemovalReason.DISCARDED);
        spawnNewEntities();
        for (Entity copy : level.getAllEntities()) {
            Entity source = copy == minecraft.player ? serverPlayer : server.getEntity(copy.getUUID());
            copy.setOldPosAndRot();
            List<SynchedEntityData.DataValue<?>> changed = source.getEntityData().packDirty();
            if (source instanceof LivingEntity living) applyLiving(living, (LivingEntity) copy, changed);
            else applyEntity(source, copy, changed);
        }
        for (Entity copy : level.getAllEntities()) {
            Entity source = copy == minecraft.player ? serverPlayer : server.getEntity(copy.getUUID());
            applyVehicle(source, copy);
        }
        applyPlayer(minecraft.player);
    }

    // The server decides where things are: what a client tick moved is set back to the server's place.
    public void afterClientTick() {
        // Every copy is set back to its server position, the local player too, so client-side
        // movement never stands. In the game the client moves its own player and sends the result,
        // and the server only corrects it.
        ServerLevel server = level.serverLevel();
        for (Entity copy : level.getAllEntities()) {
            Entity source = copy == minecraft.player ? serverPlayer : server.getEntity(copy.getUUID());
            if (source == null) continue;
            copy.setPos(source.getX(), source.getY(), source.getZ());
            copy.setDeltaMovement(source.getDeltaMovement());
        }
    }

    // The server level's entities within tracking range that the client has no copy of yet.
    public void spawnNewEntities() {
        for (Entity source : level.serverLevel().getAllEntities()) {
            if (source instanceof Player || level.getEntity(source.getId()) != null || !isTracked(source)) continue;
            spawn(source);
        }
    }

    private boolean isTracked(Entity source) {
        if (source.isRemoved() || source.level() != serverPlayer.level()) return false;
        // The range is a 3D distance from the server player, in blocks, with no view-distance cap.
        // For example, tracking range 8 gives 128 blocks, straight up or down too. The game's
        // server tracker measures only horizontal distance and also limits the range by view
        // distance.
        double range = source.getType().clientTrackingRange() * 16.0;
        return serverPlayer.distanceToSqr(source.getX(), source.getY(), source.getZ()) <= range * range;
    }

    private Entity spawn(Entity source) {
        Entity copy = source.getType().create(level);
        if (copy == null) return null;
        copy.setId(source.getId());
        copy.setUUID(source.getUUID());
        copy.moveTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
        List<SynchedEntityData.DataValue<?>> values = source.getEntityData().getNonDefaultValues();
        if (source instanceof LivingEntity living) applyLiving(living, (LivingEntity) copy, values);
        else applyEntity(source, copy, values);
        level.addEntity(copy);
        Entity vehicle = source.getVehicle();
        if (vehicle != null && level.getEntity(vehicle.getId()) != null) copy.startRiding(level.getEntity(vehicle.getId()), true);
        return copy;
    }

    // The client copy of a server entity (made now if it is tracked and was not seen yet), or null.
    public Entity copyOf(Entity source) {
        if (source == serverPlayer) return minecraft.player;
        Entity copy = level.getEntity(source.getId());
        if (copy == null && !(source instanceof Player) && isTracked(source)) copy = spawn(source);
        return copy;
    }

    // The entity-event packet: the client copy handles the event the server broadcast.
    public void handleEntityEvent(Entity source, byte event) {
        Entity copy = copyOf(source);
        if (copy != null) copy.handleEntityEvent(event);
    }

    private void applyEntity(Entity source, Entity copy, List<SynchedEntityData.DataValue<?>> values) {
        if (values != null) copy.getEntityData().assignValues(values);
        copy.setPos(source.getX(), source.getY(), source.getZ());
        copy.setYRot(source.getYRot());
        copy.setXRot(source.getXRot());
        copy.setDeltaMovement(source.getDeltaMovement());
        copy.setOnGround(source.onGround());
        copy.setCustomName(source.getCustomName());
        copy.setCustomNameVisible(source.isCustomNameVisible());
        copy.setInvisible(source.isInvisible());
        copy.setGlowingTag(source.isCurrentlyGlowing());
        copy.setShiftKeyDown(source.isShiftKeyDown());
        copy.setSprinting(source.isSprinting());
        copy.setSilent(source.isSilent());
        copy.setNoGravity(source.isNoGravity());
        copy.setInvulnerable(source.isInvulnerable());
        copy.setRemainingFireTicks(source.isOnFire() ? 1 : 0);
        copy.fallDistance = source.fallDistance;
    }

    private void applyLiving(LivingEntity source, LivingEntity copy, List<SynchedEntityData.DataValue<?>> values) {
        applyAttributes(source, copy);
        applyEntity(source, copy, values);
        copy.yBodyRot = source.yBodyRot;
        copy.yHeadRot = source.yHeadRot;
        copy.hurtTime = source.hurtTime;
        copy.hurtDuration = source.hurtDuration;
        copy.deathTime = source.deathTime;
        copy.swinging = source.swinging;
        copy.swingTime = source.swingTime;
        copy.swingingArm = source.swingingArm;
        copy.attackAnim = source.attackAnim;
        copy.setAbsorptionAmount(source.getAbsorptionAmount());
        applyEffects(source, copy);
        if (!(copy instanceof Player)) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = source.getItemBySlot(slot);
                if (!ItemStack.matches(stack, copy.getItemBySlot(slot))) copy.setItemSlot(slot, stack.copy());
            }
        }
        if (source.isUsingItem() && !copy.isUsingItem()) copy.startUsingItem(source.getUsedItemHand());
        else if (!source.isUsingItem() && copy.isUsingItem()) copy.stopUsingItem();
    }

    // Syncable attributes: base values and modifiers as the server has them.
    private static void applyAttributes(LivingEntity source, LivingEntity copy) {
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
            if (!source.getAttributes().hasAttribute(holder)) continue;
            AttributeInstance from = source.getAttribute(holder);
            AttributeInstance to = copy.getAttribute(holder);
            if (from == null || to == null) continue;
            if (to.getBaseValue() != from.getBaseValue()) to.setBaseValue(from.getBaseValue());
            Set<AttributeModifier> want = from.getModifiers();
            for (AttributeModifier m : to.getModifiers()) if (!want.contains(m)) to.removeModifier(m.id());
            Set<AttributeModifier> have = to.getModifiers();
            for (AttributeModifier m : want) if (!have.contains(m)) to.addOrUpdateTransientModifier(m);
        }
    }

    private static void applyEffects(LivingEntity source, LivingEntity copy) {
        for (MobEffectInstance mine : new ArrayList<>(copy.getActiveEffects())) {
            if (!source.hasEffect(mine.getEffect())) copy.removeEffect(mine.getEffect());
        }
        for (MobEffectInstance theirs : source.getActiveEffects()) {
            MobEffectInstance mine = copy.getEffect(theirs.getEffect());
            if (mine != null && mine.getDuration() == theirs.getDuration() && mine.getAmplifier() == theirs.getAmplifier()) continue;
            if (mine != null) copy.removeEffect(theirs.getEffect());
            copy.addEffect(new MobEffectInstance(theirs));
        }
    }

    private static void applyVehicle(Entity source, Entity copy) {
        if (source == null) return;
        Entity vehicle = source.getVehicle() == null ? null : copy.level().getEntity(source.getVehicle().getId());
        if (vehicle == copy.getVehicle()) return;
        if (copy.isPassenger()) copy.stopRiding();
        if (vehicle != null) copy.startRiding(vehicle, true);
    }

    // The player's own state: inventory and held slot, abilities, food, game mode, and the chat it received.
    private void applyPlayer(LocalPlayer player) {
        Inventory from = serverPlayer.getInventory(), to = player.getInventory();
        copyStacks(from.items, to.items);
        copyStacks(from.armor, to.armor);
        copyStacks(from.offhand, to.offhand);
        to.selected = from.selected;
        CompoundTag abilities = new CompoundTag();
        serverPlayer.getAbilities().addSaveData(abilities);
        player.getAbilities().loadSaveData(abilities);
        CompoundTag food = new CompoundTag();
        serverPlayer.getFoodData().addAdditionalSaveData(food);
        player.getFoodData().readAdditionalSaveData(food);
        player.setGameMode(serverPlayer.gameMode.getGameModeForPlayer());
        List<Component> messages = serverPlayer.getReceivedMessages();
        for (; messagesSeen < messages.size(); messagesSeen++) player.displayClientMessage(messages.get(messagesSeen), false);
        Component actionBar = serverPlayer.getActionBar();
        if (actionBar != null && actionBar != actionBarSeen) player.displayClientMessage(actionBar, true);
        actionBarSeen = actionBar;
    }

    private static void copyStacks(List<ItemStack> from, List<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) {
            if (!ItemStack.matches(from.get(i), to.get(i))) to.set(i, from.get(i).copy());
        }
    }

    // ---- what the client sends

    // The client's look (where it aims): both sides turn.
    public void sendLook(float yRot, float xRot) {
        for (Entity e : new Entity[] {minecraft.player, serverPlayer}) {
            e.setYRot(yRot);
            e.setXRot(xRot);
            e.setYHeadRot(yRot);
            e.yRotO = yRot;
            e.xRotO = xRot;
        }
    }

    public void sendCarriedItem(int slot) {
        // Any int is stored as given, unlike the game's server handler, which accepts only hotbar
        // slots 0 to 8 and ignores the rest.
        serverPlayer.getInventory().selected = slot;
        minecraft.player.getInventory().selected = slot;
    }

    // The respawn request of the death screen: the server replaces its dead player with a fresh one.
    public void sendRespawn() {
        // The request goes through whether or not the player is dead, unlike the game's server,
        // which ignores it while health is above zero.
        serverPlayer.server.getPlayerList().respawn(serverPlayer, false);
    }

    // The movement packet's input: the server player walks, jumps and sneaks as the keys say.
    public void sendMovementInput(Input input) {
        serverPlayer.xxa = input.leftImpulse;
        serverPlayer.zza = input.forwardImpulse;
        serverPlayer.setJumping(input.jumping);
        serverPlayer.setShiftKeyDown(input.shiftKeyDown);
    }
}

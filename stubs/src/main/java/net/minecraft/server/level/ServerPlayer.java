// Stand-in for Minecraft 1.21.1: the server's player: its server and level, game mode (ServerPlayerGameMode, which also takes its input), permissions, respawn point, moves between levels, and the chat it receives (printed to standard output).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private boolean disconnected;
    private final List<Component> receivedMessages = new ArrayList<>();
    private Component actionBar;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    // --- game mode ---

    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    protected int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    // --- chat ---

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
        // Messages are kept in a list and printed to standard output here, rather than sent to the
        // player's client.
        System.out.println("[" + getScoreboardName() + "] " + message.getString());
    }

    /** Chat lines go where sendSystemMessage sends them; action-bar lines only replace the current one. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) this.actionBar = message;
        else sendSystemMessage(message);
    }

    public List<Component> getReceivedMessages() {
        return receivedMessages;
    }

    public Component getActionBar() {
        return actionBar;
    }

    // --- connection ---

    public void disconnect() {
        // Only the flag is set here, while the game's disconnect also ejects passengers and wakes
        // a sleeping player.
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    // --- respawn point ---

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public boolean isRespawnForced() {
        return respawnForced;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnDimension = Level.OVERWORLD;
            respawnPosition = null;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        if (sendMessage && !(pos.equals(respawnPosition) && dimension.equals(respawnDimension)))
            sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        respawnDimension = dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }

    // --- death and respawn ---

    /** A dead player stays in its level (counting its death time) until the respawn replaces it. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    /**
     * Makes this fresh player (made on respawn) carry on from the old one: game mode, respawn point and the
     * copy-on-death attachments; with {@code keepEverything} also inventory, health and hunger.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        setGameMode(that.gameMode.getGameModeForPlayer());
        getAbilities().flying = that.getAbilities().flying;
        respawnDimension = that.respawnDimension;
        respawnPosition = that.respawnPosition;
        respawnAngle = that.respawnAngle;
        respawnForced = that.respawnForced;
        // Unlike the game, the ender chest contents are not carried over, and without
        // keepEverything the inventory is not kept under the keepInventory rule either.
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            foodData = that.foodData;
        }
        AttachmentHolder.copyOnDeath(that, this, registryAccess());
    }

    // --- moving between levels ---

    /** Moves to the position (coordinates named in {@code relative} are offsets), into another level if needed. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (relative.contains(RelativeMovement.X)) x += getX();
        if (relative.contains(RelativeMovement.Y)) y += getY();
        if (relative.contains(RelativeMovement.Z)) z += getZ();
        if (relative.contains(RelativeMovement.Y_ROT)) yRot += getYRot();
        if (relative.contains(RelativeMovement.X_ROT)) xRot += getXRot();
        ServerLevel from = serverLevel();
        // A change of level goes straight through removePlayerImmediately and addNewPlayer here,
        // rather than through the game's own dimension change.
        if (level != from) {
            from.removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        setYHeadRot(yRot);
        return true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().ordinal());
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) setGameMode(GameType.values()[tag.getInt("playerGameType")]);
        if (tag.contains("SpawnX")) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced");
            respawnAngle = tag.getFloat("SpawnAngle");
            respawnDimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("SpawnDimension")));
        }
    }
}

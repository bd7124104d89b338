// Stand-in for Minecraft 1.21.1: ClientLevel, the client's copy of a dimension: blocks read through from the server level of that dimension, client copies of its entities, time and weather as last synced.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    // Blocks the client set itself (prediction) until the next sync brings the server's state.
    private final Map<BlockPos, BlockState> predicted = new HashMap<>();

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), serverLevel.registryAccess(), true);
        this.serverLevel = serverLevel;
        syncTime();
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    // Time, weather and difficulty as the server sends them.
    public void syncTime() {
        gameTime = serverLevel.getGameTime();
        dayTime = serverLevel.getDayTime();
        rainLevel = serverLevel.isRaining() ? 1.0F : 0.0F;
        difficulty = serverLevel.getDifficulty();
        predicted.clear();
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return serverLevel.getChunk(x, z);
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return serverLevel.getChunk(x, z, status, load);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return serverLevel.hasChunk(x, z);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState own = predicted.get(pos);
        return own != null ? own : serverLevel.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        predicted.put(pos.immutable(), state);
        return true;
    }

    // Client entities are added by the connection when the server's come into view.
    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = entitiesById.get(id);
        if (e == null) return;
        e.remove(reason);
        purgeRemovedEntities();
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    // One client tick of every entity (vehicles first, passengers after them); the connection has already
    // set each one's old position for interpolation.
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e.isRemoved() || e.isPassenger()) continue;
            tickNonPassenger(e);
        }
        purgeRemovedEntities();
    }

    private void tickNonPassenger(Entity entity) {
        entity.tickCount++;
        entity.tick();
        for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) return;
        passenger.tickCount++;
        passenger.rideTick();
        for (Entity next : passenger.getPassengers()) tickPassenger(passenger, next);
    }
}

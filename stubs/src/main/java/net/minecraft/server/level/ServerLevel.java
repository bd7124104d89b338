// Stand-in for Minecraft 1.21.1: a server dimension: players, ticking of time, weather and entities, forced chunks, saved data.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Chunks kept loaded around each player, in chunks. */
    private static final int PLAYER_CHUNK_RADIUS = 4;

    private final MinecraftServer server;
    private final List<BlockState> layers;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager(this);
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    private final LongSet forcedChunks = new LongOpenHashSet();
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private float sharedSpawnAngle;
    private int clearWeatherTime;
    private int rainTime;

    /** {@code layers}: the flat ground each new chunk is generated with, bottom up from the minimum build height. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, List<BlockState> layers) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.layers = List.copyOf(layers);
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
        // A new world opens with a clear spell before its first rain.
        this.clearWeatherTime = 12000 + random.nextInt(168000);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public long getSeed() { return server.getWorldSeed(); }

    @Override
    public GameRules getGameRules() { return server.getGameRules(); }

    @Override
    public Difficulty getDifficulty() { return server.getWorldData().getDifficulty(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureTemplateManager getStructureManager() { return server.getStructureManager(); }

    public StructureManager structureManager() { return structureManager; }

    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }

    public float getSharedSpawnAngle() { return sharedSpawnAngle; }

    // ---- players and entities

    @Override
    public List<ServerPlayer> players() { return players; }

    /** The player enters the level, unless an EntityJoinLevelEvent listener cancels it. */
    public void addNewPlayer(ServerPlayer player) {
        if (addFreshEntity(player)) players.add(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        players.remove(player);
        purgeRemovedEntities();
    }

    public Entity getEntity(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    // ---- chunks

    /** A chunk asked for the first time is generated: the level's flat layers fill every column. */
    @Override
    public LevelChunk getChunk(int x, int z) {
        boolean fresh = !hasChunk(x, z);
        LevelChunk chunk = super.getChunk(x, z);
        if (fresh) {
            int minY = getMinBuildHeight();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int i = 0; i < layers.size(); i++) {
                for (int dx = 0; dx < 16; dx++) {
                    for (int dz = 0; dz < 16; dz++) chunk.setBlockState(pos.set((x << 4) + dx, minY + i, (z << 4) + dz), layers.get(i), false);
                }
            }
            chunk.setUnsaved(false);
        }
        return chunk;
    }

    /** Forces (or releases) a chunk; a forced chunk is loaded and stays loaded. Returns whether anything changed. */
    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.asLong(x, z);
        boolean changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (forced) getChunk(x, z);
        return changed;
    }

    public boolean areEntitiesLoaded(long chunkPos) { return chunks.containsKey(chunkPos); }

    public boolean isPositionEntityTicking(BlockPos pos) { return areEntitiesLoaded(ChunkPos.asLong(pos)); }

    // ---- weather and time

    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.rainLevel = raining ? 1.0F : 0.0F;
        this.thunderLevel = thundering ? 1.0F : 0.0F;
    }

    /** One game tick: time and weather advance, chunks around players load, and every entity ticks. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        if (getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) tickWeather();
        for (ServerPlayer p : players) {
            int cx = p.blockPosition().getX() >> 4, cz = p.blockPosition().getZ() >> 4;
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) {
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) getChunk(cx + dx, cz + dz);
            }
        }
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e.isRemoved()) continue;
            e.checkDespawn();
            if (e.isRemoved() || e.isPassenger()) continue;
            tickNonPassenger(e);
        }
        updateTracking();
        purgeRemovedEntities();
        players.removeIf(Entity::isRemoved);
    }

    /** Players within an entity's tracking range see it; seeing starts and stops as they come and go. */
    private void updateTracking() {
        for (Entity e : entitiesById.values()) {
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new HashSet<>());
            double range = e.getType().clientTrackingRange() * 16.0;
            for (ServerPlayer p : players) {
                if (p == e) continue;
                boolean near = !e.isRemoved() && !p.isRemoved() && p.level() == this
                        && p.distanceToSqr(e.getX(), e.getY(), e.getZ()) <= range * range;
                if (near && seen.add(p)) e.startSeenByPlayer(p);
                else if (!near && seen.remove(p)) e.stopSeenByPlayer(p);
            }
            for (java.util.Iterator<ServerPlayer> it = seen.iterator(); it.hasNext(); ) {
                ServerPlayer p = it.next();
                if (!players.contains(p) || e.isRemoved()) {
                    it.remove();
                    e.stopSeenByPlayer(p);
                }
            }
        }
        seenBy.keySet().removeIf(Entity::isRemoved);
    }

    private void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) tickPassenger(entity, passenger);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) return;
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        passenger.rideTick();
        for (Entity next : new ArrayList<>(passenger.getPassengers())) tickPassenger(passenger, next);
    }

    /** Rain or clear weather runs out its time, then the other begins with a fresh random length. */
    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            rainLevel = 0.0F;
            thunderLevel = 0.0F;
            return;
        }
        if (rainTime > 0) {
            rainTime--;
            if (rainTime == 0) {
                rainLevel = 0.0F;
                thunderLevel = 0.0F;
                clearWeatherTime = 12000 + random.nextInt(168000);
            }
        } else if (rainLevel == 0.0F) {
            rainLevel = 1.0F;
            rainTime = 12000 + random.nextInt(12000);
        }
    }

    /** Entity events go to the clients (the client copy of the entity handles them). */
    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        PacketDistributor.connection.entityEvent(entity, event);
    }

    // ---- particles (only shown by clients): returns how many players would be sent them

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                        double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer p : players) if (p.distanceToSqr(x, y, z) < 32.0 * 32.0) sent++;
        return sent;
    }
}

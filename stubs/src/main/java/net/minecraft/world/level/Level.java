// Stand-in for Minecraft 1.21.1: a dimension's blocks (chunks made on first use, air until set), entities (joining through EntityJoinLevelEvent), explosions, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Each dimension here spans y -64 to 319 and keeps its own game rules, whereas Minecraft takes the
 * height range from the dimension type and shares one set of rules across the server's dimensions.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    private final GameRules gameRules = new GameRules();
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    protected Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public RegistryAccess registryAccess() { return registryAccess; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess.registryOrThrow(Registries.DAMAGE_TYPE));
        return damageSources;
    }

    public GameRules getGameRules() { return gameRules; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public RandomSource getRandom() { return random; }

    @Override
    public MinecraftServer getServer() { return null; }

    @Override
    public int getHeight() { return HEIGHT; }

    @Override
    public int getMinBuildHeight() { return MIN_Y; }

    // ---- time and weather

    @Override
    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    public boolean isRaining() { return rainLevel > 0.2F; }

    /** Rain falls on the position: it is raining and nothing that stops rain stands above it. */
    public boolean isRainingAt(BlockPos pos) {
        // Sky access and the biome's precipitation are not checked, so snowy biomes count as rain
        // here, unlike Minecraft.
        return isRaining() && pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    public Difficulty getDifficulty() { return difficulty; }

    // ---- chunks and blocks

    @Override
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return load ? getChunk(x, z) : chunks.get(ChunkPos.asLong(x, z));
    }

    /** A chunk is there once anything asked for it; chunks are never unloaded. */
    @Override
    public boolean hasChunk(int x, int z) { return chunks.containsKey(ChunkPos.asLong(x, z)); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Above or below the build range this gives AIR; Minecraft gives VOID_AIR.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old == null) return false;
        BlockPos at = pos.immutable();
        BlockEntity be = chunk.getBlockEntity(at);
        if (old.getBlock() != state.getBlock() && be != null) {
            chunk.removeBlockEntity(at);
            be = null;
        }
        if (state.getBlock() instanceof EntityBlock eb && be == null) {
            BlockEntity made = eb.newBlockEntity(at, state);
            if (made != null) {
                made.setLevel(this);
                chunk.setBlockEntity(made);
            }
        } else if (be != null) {
            be.setBlockState(state);
        }
        // The UPDATE_NEIGHBORS bit is never read here; Minecraft uses it to call neighborChanged
        // on the surrounding blocks.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(at, state, flags & ~(Block.UPDATE_NEIGHBORS | 32), recursionLeft - 1);
        }
        return true;
    }

    /** Each neighbour adapts to the new state; one that can no longer stand turns to air. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Directions come in Direction.values() order, not Minecraft's west, east, north, south,
        // down, up order.
        for (Direction d : Direction.values()) {
            BlockPos np = pos.relative(d);
            BlockState was = getBlockState(np);
            if (was.isAir()) continue;
            BlockState now = was.updateShape(d.getOpposite(), state, this, np, pos);
            if (now == was) continue;
            if (now.isAir()) destroyBlock(np, true, null, recursionLeft);
            else setBlock(np, now, flags, recursionLeft);
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Where a fluid remains, the current block is written back; Minecraft writes the fluid's
        // own block.
        BlockState air = getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : getBlockState(pos);
        return setBlock(pos, air, Block.UPDATE_ALL | (isMoving ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Fires for fire blocks too, which Minecraft skips.
        levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        if (dropBlock && getServer() != null) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // The loot table gets no position, tool or breaker, unlike Minecraft's block drops.
            LootTable table = getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())));
            for (ItemStack drop : table.getRandomItems(random)) {
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
            }
        }
        // Always leaves air; Minecraft leaves the block of any fluid present.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    // ---- entities

    /** Adds the entity unless it is removed, already here, or an EntityJoinLevelEvent listener cancels. */
    public boolean addFreshEntity(Entity entity) {
        // A removed entity leaves the lookup at once, so its id may be taken again before the next purge.
        Entity same = entitiesByUuid.get(entity.getUUID());
        if (entity.isRemoved() || same != null && !same.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Drops entities that were removed since the last call. */
    protected void purgeRemovedEntities() {
        entitiesById.values().removeIf(Entity::isRemoved);
        entitiesByUuid.values().removeIf(Entity::isRemoved);
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (!e.isRemoved()) out.add(e);
        return out;
    }

    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** The nearest non-spectator player within distance (any distance when negative). */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> predicate) {
        Player best = null;
        double bestSq = -1;
        for (Player p : players()) {
            if (predicate != null && !predicate.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && (bestSq < 0 || d < bestSq)) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeExcluded) {
        return getNearestPlayer(x, y, z, distance, e -> !e.isSpectator()
                && (!creativeExcluded || !(e instanceof Player p && p.isCreative())));
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    /** How an explosion treats blocks: NONE leaves them standing. */
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    /** A blast at the position: the blocks in its reach, trimmed by ExplosionEvent.Detonate, are broken and the entities hurt. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        boolean breaks = interaction != ExplosionInteraction.NONE
                && (interaction != ExplosionInteraction.MOB || getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING));
        Explosion explosion = new Explosion(this, source, x, y, z, radius, breaks);
        // Minecraft posts ExplosionEvent.Start and runs the blast on either side; here only a
        // server level explodes and no start event is posted.
        if (!isClientSide) explosion.explode();
        return explosion;
    }

    /** Entity events go to clients; a server level has no client copy of its own to tell. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- what only shows: sounds, particles, level events

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Sounds, particles and level events all do nothing in this stub; in Minecraft they reach
     * players.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void levelEvent(Player except, int type, BlockPos pos, int data) {
    }
}

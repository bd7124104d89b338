// Stand-in for Minecraft 1.21.1: the server: its levels by dimension, players, tick (with the tick events), data pack reload, commands, start and stop, registries and server-thread tasks.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.WorldData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor, CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final RegistryAccess registryAccess;
    private ResourceManager resourceManager;
    private ReloadableServerRegistries.Holder reloadableRegistries;
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final WorldData worldData;
    private Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess, ResourceManager resourceManager, long seed) {
        this.registryAccess = registryAccess;
        this.worldData = new WorldData(seed);
        setResourceManager(resourceManager);
    }

    /** Host side: the data files changed (a reload); loot tables are read again. */
    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        this.reloadableRegistries = new ReloadableServerRegistries.Holder(resourceManager);
    }

    /** Host side: makes the level of a dimension, generated flat with {@code layers}, and adds it. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, List<BlockState> layers) {
        ServerLevel level = new ServerLevel(this, dimension, layers);
        levels.put(dimension, level);
        return level;
    }

    /**
     * Loads the data packs: loot tables, then the reload listeners mods add through AddReloadListenerEvent, each
     * handed the data files; then the command dispatcher is rebuilt (RegisterCommandsEvent) and, when players are on,
     * the data is synced to them (OnDatapackSyncEvent).
     */
    public void reloadResources() {
        setResourceManager(resourceManager);
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : event.getListeners()) {
            LOGGER.debug("Reloading {}", listener.getName());
            listener.reload(resourceManager);
        }
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        if (!playerList.getPlayers().isEmpty()) NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.copyOf(playerList.getPlayers())));
    }

    /** Host side: the levels are made and the data loaded; the server is started. */
    public void startServer() {
        reloadResources();
        LOGGER.info("Done: server started with {} level(s)", levels.size());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Host side: every player leaves, the levels unload and the server has stopped. */
    public void stopServer() {
        LOGGER.info("Stopping server");
        playerList.removeAll();
        for (ServerLevel level : levels.values()) FakePlayerFactory.unloadLevel(level);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() {
        ServerLevel level = levels.get(Level.OVERWORLD);
        return level != null ? level : levels.values().iterator().next();
    }

    public Commands getCommands() { return commands; }

    /** Console output. */
    @Override
    public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }

    public PlayerList getPlayerList() { return playerList; }

    public int getTickCount() { return tickCount; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public StructureTemplateManager getStructureManager() { return structureManager; }

    public GameRules getGameRules() { return gameRules; }

    public WorldData getWorldData() { return worldData; }

    public long getWorldSeed() { return worldData.seed(); }

    /** Operators get level 4, everyone else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        if (forced || !worldData.isDifficultyLocked()) worldData.setDifficulty(difficulty);
    }

    /** One server tick: queued tasks run, the tick count goes up, every level ticks (players included), then ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        runAllTasks();
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runAllTasks();
    }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs the task now when on the server thread, else queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}

// Stand-in for Minecraft 1.21.1: the start: loads the mods, boots the integrated client, starts a server with its levels and data, has one player join, then ticks (20 a second in main, running commands read from standard input).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.MixinHost;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);
    private static final String PLAYER_NAME = "Dev";
    private static final long TICK_MILLIS = 50L;
    /** The integrated client boots once per JVM (its mod-bus events fire once) and plays every server booted after. */
    private static Minecraft bootedClient;

    public final MinecraftServer server;
    public final Minecraft client;
    /** The joined player; replaced by the fresh one after a respawn. */
    public ServerPlayer player;
    private final UUID playerId;

    private Main(MinecraftServer server, Minecraft client, ServerPlayer player) {
        this.server = server;
        this.client = client;
        this.player = player;
        this.playerId = player.getUUID();
    }

    /** Boots with configs under ./run and world seed 0. */
    public static Main boot() {
        return boot(Path.of("run"), 0L);
    }

    /**
     * Starts Mixin before any class that a mixin targets loads.
     * Loads the mods for the client side (the integrated client) and their configs (run/config), boots the client,
     * starts the server with the overworld and every data pack dimension (server configs in run/world/serverconfig)
     * and its data, and has one operator player join.
     */
    public static Main boot(Path runDir, long seed) {
        MixinHost.start();
        // The event bus logs through Log4j's API; with no Log4j backend here it goes to Log4j's simple console logger.
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Bootstrap.bootStrap();
        ModLoader.load(Dist.CLIENT);
        Path configDir = runDir.resolve("config");
        ModLoader.loadConfigs(ModConfig.Type.STARTUP, configDir);
        ModLoader.loadConfigs(ModConfig.Type.COMMON, configDir);
        ModLoader.loadConfigs(ModConfig.Type.CLIENT, configDir);
        if (bootedClient == null) {
            bootedClient = Minecraft.boot(event -> {
                for (ModContainer mod : ModLoader.getMods()) mod.getEventBus().post(event);
            }, ModLoader.getModClasses());
        }
        Minecraft client = bootedClient;

        ResourceManager resources = new ClasspathResourceManager(Main.class.getClassLoader());
        MinecraftServer server = new MinecraftServer(WorldLoader.load(resources), resources, seed);
        for (WorldLoader.Dimension dimension : WorldLoader.dimensions(resources)) server.createLevel(dimension.key(), dimension.layers());
        ModLoader.loadConfigs(ModConfig.Type.SERVER, runDir.resolve("world").resolve("serverconfig"));
        server.startServer();

        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8)), PLAYER_NAME);
        server.getPlayerList().op(profile);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().placeNewPlayer(player);
        return new Main(server, client, player);
    }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayer() { return player; }

    /** One server tick, then the client's: its sync from the server, one client tick and one frame. */
    public void tick() {
        server.tickServer(() -> true);
        followPlayer();
        client.runTick();
        followPlayer();
    }

    public void runTicks(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /**
     * Runs a typed line (with or without "/") as the player, with its operator rights; returns what it printed to
     * the player (replies, failures, syntax errors), one line per message. The player's chat already goes to
     * standard output.
     */
    public String command(String line) {
        ServerPlayer p = player;
        int before = p.getReceivedMessages().size();
        CommandSourceStack source = new CommandSourceStack(p, p.position(), p.serverLevel(),
                server.getProfilePermissions(p.getGameProfile()), p.getGameProfile().getName(), p.getDisplayName(), server, p);
        server.getCommands().performPrefixedCommand(source, line);
        followPlayer();
        List<Component> said = p.getReceivedMessages();
        return said.subList(before, said.size()).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    /** The player leaves, the client stops and the server stops (ServerStoppedEvent). */
    public void stop() {
        client.stop();
        server.stopServer();
    }

    /** After a respawn the server holds a fresh player with the same id. */
    private void followPlayer() {
        ServerPlayer current = server.getPlayerList().getPlayer(playerId);
        if (current != null) player = current;
    }

    /**
     * Boots, then ticks 20 times a second on this thread, running each line read from standard input as a command
     * before the next tick; ends on end of input or "stop".
     */
    public static void main(String[] args) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> read(lines), "Console reader");
        reader.setDaemon(true);
        Main main = boot();
        reader.start();
        System.out.println("Ready: type commands (e.g. /wildhunt rank 3), \"stop\" to quit.");
        try {
            long next = System.currentTimeMillis();
            while (true) {
                String line;
                while ((line = lines.poll()) != null) {
                    if (isStop(line)) return;
                    if (!line.isBlank()) main.command(line.strip());
                }
                main.tick();
                next += TICK_MILLIS;
                long wait = next - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
                else next = System.currentTimeMillis();
            }
        } finally {
            main.stop();
        }
    }

    private static void read(BlockingQueue<String> lines) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) lines.add(line);
        } catch (IOException e) {
            LOGGER.error("Couldn't read standard input", e);
        }
        lines.add("stop");
    }

    private static boolean isStop(String line) {
        String l = line.strip();
        return l.equals("stop") || l.equals("/stop");
    }
}

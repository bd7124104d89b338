// Stand-in for Minecraft 1.21.1: CommandSourceStack, who runs a command: output, position, level, permission level, server and entity.
package net.minecraft.commands;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    public static final String REQUIRES_PLAYER = "A player is required to run this command here";

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return worldPosition; }

    public Entity getEntity() { return entity; }

    public Component getDisplayName() { return displayName; }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException(REQUIRES_PLAYER);
    }

    /** Feedback to the source; with broadcast it is also logged to the server console as "[name: message]". */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Unlike the game, which sends only to sources that accept success feedback on a stack
        // that is not silent, and also tells online operators of a broadcast, this stub always
        // sends and only logs the broadcast.
        Component text = message.get();
        source.sendSystemMessage(text);
        if (broadcastToAdmins) LOGGER.info("[{}: {}]", textName, text.getString());
    }

    public void sendFailure(Component message) {
        // The game skips this for sources that refuse failure messages or silent stacks; this stub
        // always sends it.
        source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }
}

// Stand-in for Minecraft 1.21.1: CommandSource, where a command's feedback goes (a player's chat, the server console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}

// Stand-in for Minecraft 1.21.1: LocalPlayer, the player this client controls: its movement input, connection and received messages.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();
    private final List<Component> chat = new ArrayList<>();
    private Component actionBar;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) this.actionBar = message;
        else chat.add(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    public List<Component> chatLog() {
        return chat;
    }

    public Component actionBar() {
        return actionBar;
    }
}

// Stand-in for Minecraft 1.21.1: LocalPlayer, the player this client controls: reads its movement input each tick (MovementInputUpdateEvent) and sends it to the server; messages for it go to the GUI's chat and action bar.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    // The keys become this tick's input, listeners may change it, and it goes to the server player.
    @Override
    public void aiStep() {
        input.tick(Minecraft.getInstance().options);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        connection.sendMovementInput(input);
        super.aiStep();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) Minecraft.getInstance().gui.setOverlayMessage(message);
        else Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}

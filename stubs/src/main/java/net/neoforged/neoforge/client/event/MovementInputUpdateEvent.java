// Stand-in for NeoForge 21.1: MovementInputUpdateEvent, fired after the local player's movement input is read, so it can be changed.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;

public class MovementInputUpdateEvent extends net.neoforged.bus.api.Event {
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        this.input = input;
    }

    public Input getInput() {
        return input;
    }
}

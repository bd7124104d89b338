// Stand-in for NeoForge 21.1: MovementInputUpdateEvent.
package net.neoforged.neoforge.client.event;

public class MovementInputUpdateEvent extends net.neoforged.bus.api.Event {
}

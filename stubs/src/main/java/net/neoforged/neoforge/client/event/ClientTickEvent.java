// Stand-in for NeoForge 21.1: ClientTickEvent.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
}

// Stand-in for NeoForge 21.1: ServerTickEvent.
package net.neoforged.neoforge.event.tick;

public abstract class ServerTickEvent extends net.neoforged.bus.api.Event {
}

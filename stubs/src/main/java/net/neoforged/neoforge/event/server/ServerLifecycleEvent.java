// Stand-in for NeoForge 21.1: ServerLifecycleEvent.
package net.neoforged.neoforge.event.server;

public abstract class ServerLifecycleEvent extends net.neoforged.bus.api.Event {
}

// Stand-in for NeoForge 21.1: ServerStartedEvent.
package net.neoforged.neoforge.event.server;

public class ServerStartedEvent extends ServerLifecycleEvent {
}

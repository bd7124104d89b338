// Stand-in for NeoForge 21.1: ServerStoppedEvent.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent extends ServerLifecycleEvent {
}

// Stand-in for NeoForge 21.1: ViewportEvent.
package net.neoforged.neoforge.client.event;

public abstract class ViewportEvent extends net.neoforged.bus.api.Event {
}

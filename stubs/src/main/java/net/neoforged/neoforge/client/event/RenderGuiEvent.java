// Stand-in for NeoForge 21.1: RenderGuiEvent.
package net.neoforged.neoforge.client.event;

public abstract class RenderGuiEvent extends net.neoforged.bus.api.Event {
}

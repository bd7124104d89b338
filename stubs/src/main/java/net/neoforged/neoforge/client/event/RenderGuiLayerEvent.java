// Stand-in for NeoForge 21.1: RenderGuiLayerEvent.
package net.neoforged.neoforge.client.event;

public abstract class RenderGuiLayerEvent extends net.neoforged.bus.api.Event {
}

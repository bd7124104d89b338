// Stand-in for NeoForge 21.1: RenderLevelStageEvent.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent extends net.neoforged.bus.api.Event {
}

// Stand-in for NeoForge 21.1: InputEvent.
package net.neoforged.neoforge.client.event;

public abstract class InputEvent extends net.neoforged.bus.api.Event {
}

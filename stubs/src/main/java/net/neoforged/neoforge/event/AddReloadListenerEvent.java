// Stand-in for NeoForge 21.1: AddReloadListenerEvent.
package net.neoforged.neoforge.event;

public class AddReloadListenerEvent extends net.neoforged.bus.api.Event {
}

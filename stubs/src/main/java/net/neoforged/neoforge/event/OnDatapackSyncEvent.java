// Stand-in for NeoForge 21.1: OnDatapackSyncEvent.
package net.neoforged.neoforge.event;

public class OnDatapackSyncEvent extends net.neoforged.bus.api.Event {
}

// Stand-in for NeoForge 21.1: ExplosionEvent.
package net.neoforged.neoforge.event.level;

public abstract class ExplosionEvent extends net.neoforged.bus.api.Event {
}

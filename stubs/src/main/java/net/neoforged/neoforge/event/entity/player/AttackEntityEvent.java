// Stand-in for NeoForge 21.1: AttackEntityEvent.
package net.neoforged.neoforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent implements net.neoforged.bus.api.ICancellableEvent {
}

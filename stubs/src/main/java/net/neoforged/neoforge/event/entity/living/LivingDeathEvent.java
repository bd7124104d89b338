// Stand-in for NeoForge 21.1: LivingDeathEvent.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
}

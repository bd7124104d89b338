// Stand-in for NeoForge 21.1: LivingKnockBackEvent.
package net.neoforged.neoforge.event.entity.living;

public class LivingKnockBackEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
}

// Stand-in for NeoForge 21.1: LivingChangeTargetEvent.
package net.neoforged.neoforge.event.entity.living;

public class LivingChangeTargetEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
}

// Stand-in for NeoForge 21.1: LivingDamageEvent.
package net.neoforged.neoforge.event.entity.living;

public abstract class LivingDamageEvent extends LivingEvent {
}

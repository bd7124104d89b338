// Stand-in for NeoForge 21.1: EntityLeaveLevelEvent.
package net.neoforged.neoforge.event.entity;

public class EntityLeaveLevelEvent extends EntityEvent {
}

// Stand-in for NeoForge 21.1: PlayerInteractEvent.
package net.neoforged.neoforge.event.entity.player;

public abstract class PlayerInteractEvent extends PlayerEvent {
}

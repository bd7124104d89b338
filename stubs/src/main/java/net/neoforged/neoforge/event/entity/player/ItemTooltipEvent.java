// Stand-in for NeoForge 21.1: ItemTooltipEvent.
package net.neoforged.neoforge.event.entity.player;

public class ItemTooltipEvent extends PlayerEvent {
}

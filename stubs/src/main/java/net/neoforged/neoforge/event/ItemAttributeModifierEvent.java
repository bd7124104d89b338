// Stand-in for NeoForge 21.1: ItemAttributeModifierEvent.
package net.neoforged.neoforge.event;

public class ItemAttributeModifierEvent extends net.neoforged.bus.api.Event {
}

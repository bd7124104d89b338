// Stand-in for FML (NeoForge 21.1): marker for events that are posted on a mod's own bus, not the game bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}

// Stand-in for NeoForge 21.1: RegisterColorHandlersEvent.
package net.neoforged.neoforge.client.event;

public abstract class RegisterColorHandlersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
}

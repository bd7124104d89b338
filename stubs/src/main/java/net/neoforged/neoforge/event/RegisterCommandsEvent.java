// Stand-in for NeoForge 21.1: RegisterCommandsEvent.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent extends net.neoforged.bus.api.Event {
}

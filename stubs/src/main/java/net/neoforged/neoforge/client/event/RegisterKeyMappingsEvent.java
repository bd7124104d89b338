// Stand-in for NeoForge 21.1: RegisterKeyMappingsEvent, adds mod key mappings to the client options, which makes them live.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

public class RegisterKeyMappingsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping keyMapping) {
        options.keyMappings.add(keyMapping);
    }
}

// Stand-in for NeoForge 21.1: holds the game event bus (the real bus library), on which every non-mod-bus event is posted.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeoForge {
    private static final Logger LOGGER = LoggerFactory.getLogger(NeoForge.class);

    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .setExceptionHandler((bus, event, listeners, index, error) ->
                    LOGGER.error("Exception caught during firing event {} on the game bus", event, error))
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is a mod-bus event and cannot be posted on the game bus");
                }
            })
            .build();
}

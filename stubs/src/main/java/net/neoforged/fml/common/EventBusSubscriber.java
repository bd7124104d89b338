// Stand-in for FML (NeoForge 21.1): EventBusSubscriber.
package net.neoforged.fml.common;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME)
public @interface EventBusSubscriber {
}

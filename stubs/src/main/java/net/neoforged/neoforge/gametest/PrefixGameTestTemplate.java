// Stand-in for NeoForge 21.1: PrefixGameTestTemplate.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME)
public @interface PrefixGameTestTemplate {
}

// Stand-in for FML (NeoForge 21.1): Mod.
package net.neoforged.fml.common;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
}

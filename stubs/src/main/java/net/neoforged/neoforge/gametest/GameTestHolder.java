// Stand-in for NeoForge 21.1: GameTestHolder.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME)
public @interface GameTestHolder {
}

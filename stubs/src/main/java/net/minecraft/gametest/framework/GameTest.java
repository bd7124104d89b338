// Stand-in for Minecraft 1.21.1: GameTest.
package net.minecraft.gametest.framework;

import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME)
public @interface GameTest {
}

// Stand-in for Minecraft 1.21.1: Util, small general helpers.
package net.minecraft;

import java.util.function.Consumer;

public class Util {
    public static <T> T make(T object, Consumer<? super T> init) {
        init.accept(object);
        return object;
    }
}

// Stand-in for Minecraft 1.21.1: InputConstants, key identities (type + GLFW code) and the key codes the mod names.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_J = GLFW.GLFW_KEY_J;
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            // Prints type and code joined by a colon, whereas Minecraft's Key prints its name
            // string.
            return type + ":" + value;
        }
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }
}

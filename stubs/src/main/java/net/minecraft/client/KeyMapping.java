// Stand-in for Minecraft 1.21.1: KeyMapping, a named key binding that the host presses and releases; counts clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final IKeyConflictContext conflictContext;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    /**
     * The category is dropped here, unlike Minecraft's KeyMapping, which keeps it and returns it
     * from getCategory.
     */
    public KeyMapping(String name, IKeyConflictContext conflictContext, InputConstants.Type type,
                      int keyCode, String category) {
        this.name = name;
        this.conflictContext = conflictContext;
        this.key = type.getOrCreate(keyCode);
    }

    // Only mappings registered in the options are live. A press counts a click on every live mapping bound
    // to the key whose context is active.
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) {
            if (m.key.equals(key) && m.conflictContext.isActive()) m.clickCount++;
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) {
            if (m.key.equals(key)) m.setDown(down && m.conflictContext.isActive());
        }
    }

    public static void releaseAll() {
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) m.setDown(false);
    }

    public boolean isDown() {
        return isDown && conflictContext.isActive();
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}

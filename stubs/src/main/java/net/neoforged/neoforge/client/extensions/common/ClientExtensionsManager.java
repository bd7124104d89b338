// Stand-in for NeoForge 21.1: ClientExtensionsManager, the client item extensions registered per item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;

public final class ClientExtensionsManager {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    private ClientExtensionsManager() {
    }

    // Forgets every registration (a client booted again in the same JVM registers afresh).
    public static void clear() {
        ITEMS.clear();
    }
}

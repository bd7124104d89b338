// Stand-in for Minecraft 1.21.1: ItemProperties, the item model property functions kept by item and property name.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
    }

    public static ClampedItemPropertyFunction getProperty(Item item, ResourceLocation name) {
        // Only per-item functions are looked up; the game first checks generic properties such as
        // damage and cooldown.
        Map<ResourceLocation, ClampedItemPropertyFunction> byName = PROPERTIES.get(item);
        return byName == null ? null : byName.get(name);
    }
}

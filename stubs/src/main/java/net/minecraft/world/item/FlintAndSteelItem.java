// Stand-in for Minecraft 1.21.1: a flint and steel item (only tested with instanceof).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }
}

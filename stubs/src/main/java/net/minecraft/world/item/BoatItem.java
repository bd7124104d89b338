// Stand-in for Minecraft 1.21.1: a boat item (only tested with instanceof).
package net.minecraft.world.item;

public class BoatItem extends Item {
    public BoatItem(Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft 1.21.1: an item that places a hanging entity (only tested with instanceof).
package net.minecraft.world.item;

public class HangingEntityItem extends Item {
    public HangingEntityItem(Properties properties) {
        super(properties);
    }
}

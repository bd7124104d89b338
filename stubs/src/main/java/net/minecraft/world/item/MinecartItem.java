// Stand-in for Minecraft 1.21.1: a minecart item (only tested with instanceof).
package net.minecraft.world.item;

public class MinecartItem extends Item {
    public MinecartItem(Properties properties) {
        super(properties);
    }
}

// Stand-in for Minecraft 1.21.1: a fire charge item (only tested with instanceof).
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Properties properties) {
        super(properties);
    }
}

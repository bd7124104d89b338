// Stand-in for Minecraft 1.21.1: a bucket item (only tested with instanceof).
package net.minecraft.world.item;

public class BucketItem extends Item {
    public BucketItem(Properties properties) {
        super(properties);
    }
}

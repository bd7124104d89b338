// Stand-in for Minecraft 1.21.1: ArmorItem.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public enum Type { HELMET, CHESTPLATE, LEGGINGS, BOOTS, BODY }
}

// Stand-in for Minecraft 1.21.1: EntityDataSerializers, the serializers of the synched value kinds in use (one distinct object per kind).
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = value -> value;
    public static final EntityDataSerializer<Integer> INT = value -> value;
    public static final EntityDataSerializer<Float> FLOAT = value -> value;
    public static final EntityDataSerializer<String> STRING = value -> value;
    public static final EntityDataSerializer<Boolean> BOOLEAN = value -> value;
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = ItemStack::copy;
}

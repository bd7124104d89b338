// Stand-in for Minecraft 1.21.1: IntTag, an immutable NBT int.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        // New tag per call, unlike Minecraft's cache of small values.
        return new IntTag(value);
    }

    @Override public byte getId() { return TAG_INT; }
    @Override public IntTag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override protected String suffix() { return ""; }
}

// Stand-in for Minecraft 1.21.1: ByteTag, an immutable NBT byte.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        // New tag per call, unlike Minecraft's cached instances.
        return new ByteTag(value);
    }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override protected String suffix() { return "b"; }
}

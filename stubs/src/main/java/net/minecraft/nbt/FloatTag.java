// Stand-in for Minecraft 1.21.1: FloatTag, an immutable NBT float.
package net.minecraft.nbt;

/**
 * valueOf always makes a new tag, where Minecraft returns its shared ZERO for 0.0F.
 */
public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override public byte getId() { return TAG_FLOAT; }
    @Override public FloatTag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override protected String suffix() { return "f"; }
}

// Stand-in for Minecraft 1.21.1: DoubleTag, an immutable NBT double.
package net.minecraft.nbt;

/**
 * valueOf always makes a new tag, where Minecraft returns its shared ZERO for 0.0.
 */
public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override protected String suffix() { return "d"; }
}

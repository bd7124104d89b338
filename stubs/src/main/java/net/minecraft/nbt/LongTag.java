// Stand-in for Minecraft 1.21.1: LongTag, an immutable NBT long.
package net.minecraft.nbt;

/**
 * valueOf always builds a new tag here, where Minecraft hands out cached instances for small
 * values.
 */
public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override public byte getId() { return TAG_LONG; }
    @Override public LongTag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override protected String suffix() { return "L"; }
}

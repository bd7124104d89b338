// Stand-in for Minecraft 1.21.1: ShortTag, an immutable NBT short.
package net.minecraft.nbt;

/**
 * valueOf always builds a new tag here, where Minecraft hands out cached instances for small
 * values.
 */
public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override public byte getId() { return TAG_SHORT; }
    @Override public ShortTag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override protected String suffix() { return "s"; }
}

// Stand-in for Minecraft 1.21.1: LongArrayTag, an NBT long array.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Only a Tag here; in Minecraft it is a CollectionTag of LongTag, with get, set, add and remove.
 */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() { return data; }
    public int size() { return data.length; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public LongArrayTag copy() { return new LongArrayTag(data.clone()); }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) sb.append(i == 0 ? "" : ",").append(data[i]).append('L');
        return sb.append(']').toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof LongArrayTag t && Arrays.equals(data, t.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}

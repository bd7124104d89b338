// Stand-in for Minecraft 1.21.1: NbtOps, the codec operations that read and write NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Only the operations declared here are provided.
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag out = new CompoundTag();
        map.forEach((k, v) -> out.put(k.getAsString(), v));
        return out;
    }

    /**
     * This always yields a ListTag, where Minecraft turns a run of byte, int or long tags into the
     * matching array tag.
     */
    @Override
    public Tag createList(Stream<Tag> input) {
        ListTag out = new ListTag();
        input.forEach(out::add);
        return out;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Tag value = c.get(key);
        return value != null ? DataResult.success(value) : DataResult.error(() -> "No key " + key + " in " + input);
    }

    /**
     * Only a ListTag streams here; Minecraft also streams the array tags.
     */
    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}

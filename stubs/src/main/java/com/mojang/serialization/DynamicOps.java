// Stand-in for DataFixerUpper: DynamicOps, how a codec reads and writes one serialized form (NbtOps for NBT).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createInt(int value);

    T createString(String value);

    /** A map form whose keys are string forms (createString). */
    T createMap(Map<T, T> map);

    T createList(Stream<T> input);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    /** The value under a key of a map form; an error when the input is no map or lacks the key. */
    DataResult<T> get(T input, String key);

    /** The elements of a list form; an error when the input is no list. */
    DataResult<Stream<T>> getStream(T input);
}

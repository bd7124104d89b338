// Stand-in for DataFixerUpper: MapCodec, a codec for the fields of a map; here only the unit kind, which decodes to a supplied value.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    /** Reads no field: decoding gives the supplier's value (asked only then). */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return DataResult.success(value.get());
            }
        };
    }
}

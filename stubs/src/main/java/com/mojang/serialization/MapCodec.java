// Stand-in for DataFixerUpper: MapCodec.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}

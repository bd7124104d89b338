// Stand-in for NeoForge 21.1: DeferredHolder.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> implements net.minecraft.core.Holder<R>, java.util.function.Supplier<T> {
    public T get() { throw new UnsupportedOperationException(); }
}

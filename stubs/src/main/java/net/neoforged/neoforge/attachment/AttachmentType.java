// Stand-in for NeoForge 21.1: a kind of data attached to holders (entities): its default value, saved through INBTSerializable, optionally kept over death.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.copyOnDeath = builder.copyOnDeath;
    }

    /**
     * Only serializable types can be built in this stub; NeoForge's AttachmentType also offers
     * builder(...) with serialize(Codec) or a custom serializer, and a copyHandler on its builder.
     */
    public static <S extends INBTSerializable<?>> Builder<S> serializable(Supplier<S> defaultValue) {
        return new Builder<>(defaultValue);
    }

    T createDefault() { return defaultValue.get(); }

    boolean copiesOnDeath() { return copyOnDeath; }

    Tag write(T value, HolderLookup.Provider provider) {
        return ((INBTSerializable<?>) value).serializeNBT(provider);
    }

    /** A fresh default value loaded from {@code tag}. */
    @SuppressWarnings("unchecked")
    T read(Tag tag, HolderLookup.Provider provider) {
        T value = createDefault();
        ((INBTSerializable<Tag>) value).deserializeNBT(provider, tag);
        return value;
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}

// Stand-in for NeoForge 21.1: holds attachment values (created from the type's default on first use), saves them to NBT and copies the copyOnDeath ones to a respawned player.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** The attachments, keyed by their registry id; the host saves this with the holder. */
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> put(tag, type, value, provider));
        return tag;
    }

    /** Loads what {@link #serializeAttachments} wrote; ids with no registered type are skipped. */
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null) attachments.put(type, type.read(tag.get(key), provider));
        }
    }

    /** On respawn: gives {@code to} a copy (through NBT) of each copyOnDeath attachment {@code from} holds. */
    public static void copyOnDeath(AttachmentHolder from, AttachmentHolder to, HolderLookup.Provider provider) {
        from.attachments.forEach((type, value) -> {
            if (type.copiesOnDeath()) copy(type, value, to, provider);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(CompoundTag tag, AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), type.write((T) value, provider));
    }

    @SuppressWarnings("unchecked")
    private static <T> void copy(AttachmentType<T> type, Object value, AttachmentHolder to, HolderLookup.Provider provider) {
        to.attachments.put(type, type.read(type.write((T) value, provider), provider));
    }
}

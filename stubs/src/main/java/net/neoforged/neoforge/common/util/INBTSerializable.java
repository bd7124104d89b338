// Stand-in for NeoForge 21.1: INBTSerializable.
package net.neoforged.neoforge.common.util;

public interface INBTSerializable<T extends net.minecraft.nbt.Tag> {
}

// Stand-in for Minecraft 1.21.1: FriendlyByteBuf, a netty ByteBuf with the game's wire forms (var ints, UTF strings, enums, ids, positions, UUIDs, NBT).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * This wraps a ByteBuf instead of extending it, so only the methods declared here exist;
 * Minecraft's FriendlyByteBuf is itself a ByteBuf.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, MAX_STRING_LENGTH);
    }

    /**
     * Limits fail with IllegalStateException here, where Minecraft throws netty's
     * EncoderException, and DecoderException when reading.
     */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength)
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length > maxLength * 3)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        // Nothing checks here that length bytes remain, unlike Minecraft, which reports a short
        // buffer; netty's own bounds check throws instead.
        String value = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.skipBytes(length);
        if (value.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    /** Binary NBT: the tag's type id, then its payload; a null tag is written as the end id 0. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) {
            source.writeByte(0);
        } else {
            source.writeByte(tag.getId());
            writeTagPayload(tag);
        }
        return this;
    }

    /**
     * No size or depth quota applies here, while Minecraft reads network NBT under an accounter
     * capped at 2 MiB.
     */
    public CompoundTag readNbt() {
        byte type = source.readByte();
        if (type == 0) return null;
        Tag tag = readTagPayload(type);
        if (tag instanceof CompoundTag compound) return compound;
        throw new IllegalStateException("Not a compound tag: " + tag);
    }

    private void writeTagPayload(Tag tag) {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> source.writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT -> source.writeShort(((NumericTag) tag).getAsShort());
            case Tag.TAG_INT -> source.writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> source.writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> source.writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> source.writeDouble(((NumericTag) tag).getAsDouble());
            // Tag strings and compound keys go out as a var-int length and standard UTF-8 here,
            // while Minecraft's binary NBT uses a two-byte length and Java's modified UTF-8, so
            // bytes from the two do not interchange.
            case Tag.TAG_STRING -> writeUtf(tag.getAsString(), Integer.MAX_VALUE / 3);
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                source.writeByte(list.getElementType());
                source.writeInt(list.size());
                for (Tag t : list) writeTagPayload(t);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag t = compound.get(key);
                    source.writeByte(t.getId());
                    writeUtf(key);
                    writeTagPayload(t);
                }
                source.writeByte(0);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] data = ((IntArrayTag) tag).getAsIntArray();
                source.writeInt(data.length);
                for (int v : data) source.writeInt(v);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] data = ((LongArrayTag) tag).getAsLongArray();
                source.writeInt(data.length);
                for (long v : data) source.writeLong(v);
            }
            default -> throw new IllegalStateException("Unknown tag type " + tag.getId());
        }
    }

    private Tag readTagPayload(byte type) {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(source.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(source.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(source.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(source.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(source.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(source.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readUtf(Integer.MAX_VALUE / 3));
            case Tag.TAG_LIST: {
                byte elementType = source.readByte();
                int n = source.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readTagPayload(elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = source.readByte(); t != 0; t = source.readByte()) {
                    String key = readUtf();
                    compound.put(key, readTagPayload(t));
                }
                return compound;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[source.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = source.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[source.readInt()];
                for (int i = 0; i < data.length; i++) data[i] = source.readLong();
                return new LongArrayTag(data);
            }
            default: throw new IllegalStateException("Unknown tag type " + type);
        }
    }
}

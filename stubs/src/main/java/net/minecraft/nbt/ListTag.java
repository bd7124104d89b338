// Stand-in for Minecraft 1.21.1: ListTag, an NBT list whose elements share one tag type (set by the first element).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {
    }

    public byte getElementType() { return type; }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public byte getId() { return TAG_LIST; }

    private boolean accepts(Tag t) {
        if (t.getId() == 0) return false;
        if (type == 0) {
            type = t.getId();
            return true;
        }
        return type == t.getId();
    }

    @Override
    public Tag set(int i, Tag t) {
        Tag old = list.get(i);
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        list.set(i, t);
        return old;
    }

    @Override
    public void add(int i, Tag t) {
        if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        list.add(i, t);
    }

    @Override
    public boolean add(Tag t) {
        // A mistyped tag gives false here, unlike Minecraft, where add(Tag) throws
        // UnsupportedOperationException as add(int, Tag) does.
        if (!accepts(t)) return false;
        list.add(t);
        return true;
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = 0;
        return old;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        // A non-string element gives an empty string here, unlike Minecraft, which returns that
        // element's toString().
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.getAsString() : "";
    }

    public ListTag getList(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag();
    }

    public int getInt(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof IntTag n ? n.getAsInt() : 0;
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : list) out.add(t.copy());
        return out;
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}

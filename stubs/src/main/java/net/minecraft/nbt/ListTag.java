// Stand-in for Minecraft 1.21.1: ListTag.
package net.minecraft.nbt;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final java.util.List<Tag> list = new java.util.ArrayList<>();
    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
}

// Stand-in for Minecraft 1.21.1: a player's 36 main slots (0-8 the hotbar), 4 armor slots and the offhand, as one 41-slot container.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int HOTBAR_SIZE = 9;

    public final List<ItemStack> items = slots(INVENTORY_SIZE);
    public final List<ItemStack> armor = slots(4);
    public final List<ItemStack> offhand = slots(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> slots(int size) {
        ItemStack[] array = new ItemStack[size];
        Arrays.fill(array, ItemStack.EMPTY);
        return Arrays.asList(array);
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < HOTBAR_SIZE ? items.get(selected) : ItemStack.EMPTY;
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public boolean isEmpty() {
        return compartments.stream().flatMap(List::stream).allMatch(ItemStack::isEmpty);
    }

    /**
     * Minecraft increments the inventory's change counter here; this stub does nothing.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        for (List<ItemStack> list : compartments) list.replaceAll(s -> ItemStack.EMPTY);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack into, ItemStack stack) {
        return !into.isEmpty() && ItemStack.isSameItemSameComponents(into, stack) && into.isStackable()
                && into.getCount() < into.getMaxStackSize();
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    /** Moves as much of the stack as fits into one slot (a matching stack, else a free one); returns what is left. */
    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        if (slot == -1) return stack.getCount();
        ItemStack into = getItem(slot);
        if (into.isEmpty()) {
            into = stack.copyWithCount(0);
            setItem(slot, into);
        }
        int moved = Math.min(stack.getCount(), into.getMaxStackSize() - into.getCount());
        // Minecraft also sets the receiving stack's pop time for the pickup animation; this stub
        // does not.
        into.grow(moved);
        return stack.getCount() - moved;
    }

    /** Adds the stack (shrinking it by what was taken); true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged()) {
            int slot = getFreeSlot();
            if (slot >= 0) {
                items.set(slot, stack.copy());
                stack.setCount(0);
            }
        } else {
            int before;
            do {
                before = stack.getCount();
                stack.setCount(addResource(stack));
            } while (!stack.isEmpty() && stack.getCount() < before);
        }
        if (!stack.isEmpty() && player.getAbilities().instabuild) stack.setCount(0);
        return stack.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
            }
        }
        return false;
    }

    /**
     * Removes up to {@code max} matching items (all of them for -1, none for 0) from this inventory and the
     * given crafting grid; returns how many matched.
     */
    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int max, Container craftSlots) {
        int found = 0;
        // Unlike Minecraft, the stack carried on the open menu's cursor is neither counted nor
        // cleared here.
        for (Container container : List.of(this, craftSlots)) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (stack.isEmpty() || !predicate.test(stack)) continue;
                if (max == 0) {
                    found += stack.getCount();
                    continue;
                }
                int n = max < 0 ? stack.getCount() : Math.min(max - found, stack.getCount());
                stack.shrink(n);
                if (stack.isEmpty()) container.setItem(i, ItemStack.EMPTY);
                found += n;
                if (max > 0 && found >= max) return found;
            }
        }
        return found;
    }

    public void dropAll() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    player.drop(stack, true);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    /** Slots 0-35 main, 100-103 armor, 150 offhand, as in the player's save data. */
    public ListTag save(ListTag list, HolderLookup.Provider registries) {
        saveList(list, items, 0, registries);
        saveList(list, armor, 100, registries);
        saveList(list, offhand, 150, registries);
        return list;
    }

    private static void saveList(ListTag list, List<ItemStack> slots, int base, HolderLookup.Provider registries) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).isEmpty()) continue;
            CompoundTag tag = (CompoundTag) slots.get(i).save(registries);
            tag.putByte("Slot", (byte) (base + i));
            list.add(tag);
        }
    }

    public void load(ListTag list, HolderLookup.Provider registries) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(registries, tag);
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + offhand.size()) offhand.set(slot - 150, stack);
        }
    }
}

// Stand-in for Minecraft 1.21.1: a block entity with item slots that fills itself from a loot table the first time its items are looked at.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements RandomizableContainer {
    private final ItemStack[] items;
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = new ItemStack[size];
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public ResourceKey<LootTable> getLootTable() { return lootTable; }

    @Override
    public void setLootTable(ResourceKey<LootTable> lootTable) { this.lootTable = lootTable; }

    @Override
    public long getLootTableSeed() { return lootTableSeed; }

    @Override
    public void setLootTableSeed(long seed) { this.lootTableSeed = seed; }

    /** Rolls the loot table once (on the server) into random empty slots, then forgets it. */
    public void unpackLootTable() {
        // Takes no player, unlike the game's unpackLootTable(Player), so no player luck or loot
        // criteria take part in the roll.
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        LootTable table = server.getServer().reloadableRegistries().getLootTable(lootTable);
        lootTable = null;
        RandomSource random = RandomSource.create(lootTableSeed);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < items.length; i++) if (items[i].isEmpty()) free.add(i);
        Collections.shuffle(free, new java.util.Random(lootTableSeed));
        // Each rolled stack goes whole into one shuffled empty slot, and stacks beyond the free
        // slots are dropped; the game's loot fill also splits stacks across the empty slots.
        for (ItemStack stack : table.getRandomItems(random)) {
            if (free.isEmpty()) break;
            items[free.remove(free.size() - 1)] = stack;
        }
        setChanged();
    }

    @Override
    public int getContainerSize() { return items.length; }

    @Override
    public boolean isEmpty() {
        unpackLootTable();
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable();
        return items[slot];
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        unpackLootTable();
        ItemStack taken = items[slot].split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable();
        items[slot] = stack;
        setChanged();
    }

    @Override
    public void clearContent() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
        setChanged();
    }
}

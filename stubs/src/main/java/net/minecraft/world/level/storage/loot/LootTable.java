// Stand-in for Minecraft 1.21.1: a loot table read from JSON: pools of weighted item entries, rolled into item stacks.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params.getLevel().getRandom());
    }

    public ObjectArrayList<ItemStack> getRandomItems(RandomSource random) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (Pool pool : pools) pool.roll(random, out);
        return out;
    }

    /** Reads the JSON form: pools with rolls, entries of type minecraft:item with weight and set_count functions. */
    public static LootTable fromJson(JsonObject json) {
        // Conditions and table or pool functions are ignored here, while Minecraft applies them.
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) pools.add(Pool.fromJson(p.getAsJsonObject()));
        }
        return new LootTable(pools);
    }

    /** A number provider: a constant, or minecraft:uniform / binomial ranges. */
    record Count(String type, float a, float b) {
        static Count fromJson(JsonElement json) {
            if (json.isJsonPrimitive()) return new Count("constant", json.getAsFloat(), 0);
            JsonObject o = json.getAsJsonObject();
            String type = o.has("type") ? o.get("type").getAsString().replace("minecraft:", "") : "uniform";
            return switch (type) {
                case "constant" -> new Count(type, o.get("value").getAsFloat(), 0);
                case "binomial" -> new Count(type, o.get("n").getAsFloat(), o.get("p").getAsFloat());
                default -> new Count("uniform", o.get("min").getAsFloat(), o.get("max").getAsFloat());
            };
        }

        int roll(RandomSource random) {
            return switch (type) {
                case "constant" -> (int) Math.floor(a);
                case "binomial" -> {
                    int n = 0;
                    for (int i = 0; i < (int) a; i++) if (random.nextFloat() < b) n++;
                    yield n;
                }
                default -> {
                    int lo = (int) Math.floor(a), hi = (int) Math.floor(b);
                    yield hi <= lo ? lo : lo + random.nextInt(hi - lo + 1);
                }
            };
        }
    }

    record Entry(ResourceLocation item, int weight, List<Count> counts) {
        static Entry fromJson(JsonObject o) {
            String type = o.has("type") ? o.get("type").getAsString() : "minecraft:item";
            // Only item entries and set_count functions are read here; any other type, which
            // Minecraft supports, throws.
            if (!type.equals("minecraft:item") && !type.equals("item")) {
                throw new IllegalArgumentException("Unsupported loot entry type " + type);
            }
            List<Count> counts = new ArrayList<>();
            if (o.has("functions")) {
                for (JsonElement f : o.getAsJsonArray("functions")) {
                    JsonObject fo = f.getAsJsonObject();
                    String fn = fo.get("function").getAsString();
                    if (!fn.equals("minecraft:set_count") && !fn.equals("set_count")) {
                        throw new IllegalArgumentException("Unsupported loot function " + fn);
                    }
                    counts.add(Count.fromJson(fo.get("count")));
                }
            }
            int weight = o.has("weight") ? o.get("weight").getAsInt() : 1;
            return new Entry(ResourceLocation.parse(o.get("name").getAsString()), weight, counts);
        }

        ItemStack create(RandomSource random) {
            Item item = BuiltInRegistries.ITEM.getOptional(item()).orElse(null);
            // An unknown item gives no stack here, while Minecraft fails to load such a table.
            if (item == null) return ItemStack.EMPTY;
            int count = 1;
            for (Count c : counts) count = c.roll(random);
            return count <= 0 ? ItemStack.EMPTY : new ItemStack(item, count);
        }
    }

    record Pool(Count rolls, Count bonusRolls, List<Entry> entries) {
        static Pool fromJson(JsonObject o) {
            List<Entry> entries = new ArrayList<>();
            JsonArray arr = o.getAsJsonArray("entries");
            if (arr != null) for (JsonElement e : arr) entries.add(Entry.fromJson(e.getAsJsonObject()));
            Count rolls = o.has("rolls") ? Count.fromJson(o.get("rolls")) : new Count("constant", 1, 0);
            Count bonus = o.has("bonus_rolls") ? Count.fromJson(o.get("bonus_rolls")) : new Count("constant", 0, 0);
            return new Pool(rolls, bonus, entries);
        }

        void roll(RandomSource random, List<ItemStack> out) {
            int total = 0;
            for (Entry e : entries) total += e.weight();
            if (total <= 0) return;
            // Bonus rolls are added in full here, while Minecraft scales them by the roller's
            // luck: with luck 0, bonus_rolls 2 adds no rolls there but 2 rolls here.
            int n = rolls.roll(random) + bonusRolls.roll(random);
            for (int i = 0; i < n; i++) {
                int pick = random.nextInt(total);
                for (Entry e : entries) {
                    pick -= e.weight();
                    if (pick < 0) {
                        ItemStack stack = e.create(random);
                        // Stacks are kept whole here, while Minecraft splits any stack above the
                        // item's max stack size.
                        if (!stack.isEmpty()) out.add(stack);
                        break;
                    }
                }
            }
        }
    }
}

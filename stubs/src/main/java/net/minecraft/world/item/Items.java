// Stand-in for Minecraft 1.21.1: the vanilla items the mod names, registered in BuiltInRegistries.ITEM, and their item-tag membership.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    /**
     * A plain Item with no block behind it, while the game's air item wraps the air block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item APPLE = food("apple", 4, 0.3F);
    /**
     * A plain Item here, while the game's arrow is an ArrowItem, so an instanceof ArrowItem check
     * fails on this one.
     */
    public static final Item ARROW = item("arrow");
    public static final Item BEEF = food("beef", 3, 0.3F);
    public static final Item BIRCH_SAPLING = block("birch_sapling", Blocks.BIRCH_SAPLING);
    public static final Item BONE = item("bone");
    public static final Item BREAD = food("bread", 5, 0.6F);
    public static final Item BROWN_MUSHROOM = block("brown_mushroom", Blocks.BROWN_MUSHROOM);
    public static final Item CHICKEN = food("chicken", 2, 0.3F);
    public static final Item COAL = item("coal");
    public static final Item COOKED_BEEF = food("cooked_beef", 8, 0.8F);
    public static final Item COOKED_CHICKEN = food("cooked_chicken", 6, 0.6F);
    public static final Item COOKED_MUTTON = food("cooked_mutton", 6, 0.8F);
    public static final Item COOKED_PORKCHOP = food("cooked_porkchop", 8, 0.8F);
    public static final Item DIAMOND = item("diamond");
    public static final Item FIRE_CHARGE = register("fire_charge", new FireChargeItem(new Item.Properties()));
    public static final Item EMERALD = item("emerald");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item MUTTON = food("mutton", 2, 0.3F);
    public static final Item OAK_SAPLING = block("oak_sapling", Blocks.OAK_SAPLING);
    public static final Item PORKCHOP = food("porkchop", 3, 0.3F);
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RED_MUSHROOM = block("red_mushroom", Blocks.RED_MUSHROOM);
    public static final Item STICK = item("stick");
    public static final Item SWEET_BERRIES = register("sweet_berries", new BlockItem(Blocks.SWEET_BERRY_BUSH,
            new Item.Properties().food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build())));

    static {
        // The saplings tag holds only these two here, while in the game item tags come from data
        // packs and cover every sapling.
        tag(ItemTags.SAPLINGS, OAK_SAPLING, BIRCH_SAPLING);
    }

    private static void tag(TagKey<Item> tag, Item... items) {
        for (Item item : items) BuiltInRegistries.ITEM.bindTag(tag, BuiltInRegistries.ITEM.getKey(item));
    }

    private static Item item(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item food(String name, int nutrition, float saturation) {
        return register(name, new Item(new Item.Properties().food(new FoodProperties.Builder()
                .nutrition(nutrition).saturationModifier(saturation).build())));
    }

    private static Item block(String name, Block block) {
        return register(name, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}

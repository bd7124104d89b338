/*
 * Declares every item the mod adds as static DeferredItem holders on one DeferredRegister for the
 * "wildhunt" namespace: monster materials, weapons, bowgun ammo, armor sets, consumables,
 * companion gear, block items and spawn eggs. Each registerItem call only records a name and a
 * factory, and NeoForge runs the factories later, when this register has been attached to the mod
 * event bus and the item registry event fires. Each factory receives a fresh Item.Properties,
 * adjusts it and builds the item. Other code reads items through a holder's get(), which works
 * only after that event. Block items and spawn eggs depend on ModBlocks and ModEntities, and they
 * reach those entries inside their factories rather than at class load.
 */
package com.zenvoza.wildhunt.registry;

import com.zenvoza.wildhunt.armor.AshfangArmorItem;
import com.zenvoza.wildhunt.armor.KharzulArmorItem;
import com.zenvoza.wildhunt.armor.MaegrothArmorItem;
import com.zenvoza.wildhunt.armor.SkarnArmorItem;
import com.zenvoza.wildhunt.armor.VorrathArmorItem;
import com.zenvoza.wildhunt.combat.AmmoType;
import com.zenvoza.wildhunt.item.AshfangDualBladesItem;
import com.zenvoza.wildhunt.item.BowgunAmmoItem;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GeoGreatSwordItem;
import com.zenvoza.wildhunt.item.GuildPotionItem;
import com.zenvoza.wildhunt.item.HunterCompassItem;
import com.zenvoza.wildhunt.item.HuntersNotebookItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.TranqBombItem;
import com.zenvoza.wildhunt.item.VargrimGearItem;
import com.zenvoza.wildhunt.item.VargrimWhistleItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder only: the private constructor stops instances, and loading this class is what
 * queues every registration below.
 */
public final class ModItems {
    /**
     * Must stay above every other field, because static fields initialise in textual order;
     * declared lower, it would still be null when the first registerItem call runs and class
     * loading would fail with a NullPointerException. Each name given to it becomes the path of an
     * id under "wildhunt", so names must be valid lowercase resource paths, and registering the
     * same name twice makes the register throw.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("wildhunt");

    private ModItems() {
    }

    /**
     * Ashfang materials all call fireResistant, so their dropped item entities survive fire and
     * lava; rarity only changes the colour of the item name.
     */
    public static final DeferredItem<Item> ASHFANG_SCALE = ITEMS.registerItem(
        "ashfang_scale",
        props -> new Item(props.rarity(Rarity.UNCOMMON).fireResistant())
    );

    public static final DeferredItem<Item> ASHFANG_FANG = ITEMS.registerItem(
        "ashfang_fang",
        props -> new Item(props.rarity(Rarity.UNCOMMON).fireResistant())
    );

    /**
     * Rarer parts cap their stacks at 16 instead of the default 64 that the plain parts above
     * keep.
     */
    public static final DeferredItem<Item> ASHFANG_TAIL = ITEMS.registerItem(
        "ashfang_tail",
        props -> new Item(props.rarity(Rarity.RARE).fireResistant().stacksTo(16))
    );

    public static final DeferredItem<Item> ASHFANG_HORN = ITEMS.registerItem(
        "ashfang_horn",
        props -> new Item(props.rarity(Rarity.RARE).fireResistant().stacksTo(16))
    );

    /**
     * Top tier of the Ashfang materials: EPIC rarity, still fire resistant, stacks of 16.
     */
    public static final DeferredItem<Item> EMBER_CORE = ITEMS.registerItem(
        "ember_core",
        props -> new Item(props.rarity(Rarity.EPIC).fireResistant().stacksTo(16))
    );

    /**
     * Skarn parts leave out fireResistant, unlike the Ashfang set, but follow the same split:
     * UNCOMMON parts stack to 64, RARE ones to 16.
     */
    public static final DeferredItem<Item> SKARN_PELT = ITEMS.registerItem(
        "skarn_pelt",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );

    public static final DeferredItem<Item> SKARN_FANG = ITEMS.registerItem(
        "skarn_fang",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );

    public static final DeferredItem<Item> SKARN_CLAW = ITEMS.registerItem(
        "skarn_claw",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );

    public static final DeferredItem<Item> SKARN_HORN = ITEMS.registerItem(
        "skarn_horn",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );

    public static final DeferredItem<Item> SKARN_TAIL = ITEMS.registerItem(
        "skarn_tail",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );

    /**
     * Both Fulgur materials are EPIC and stack to 16, with no UNCOMMON tier of their own.
     */
    public static final DeferredItem<Item> FULGUR_CRYSTAL = ITEMS.registerItem(
        "fulgur_crystal",
        props -> new Item(props.rarity(Rarity.EPIC).stacksTo(16))
    );

    public static final DeferredItem<Item> FULGUR_SAC = ITEMS.registerItem(
        "fulgur_sac",
        props -> new Item(props.rarity(Rarity.EPIC).stacksTo(16))
    );

    /**
     * Vorrath materials follow a three-step pattern: four UNCOMMON parts at the default stack,
     * three RARE parts at 16, and an EPIC core at 16.
     */
    public static final DeferredItem<Item> VORRATH_BONEHIDE = ITEMS.registerItem(
        "vorrath_bonehide",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );
    public static final DeferredItem<Item> VORRATH_FANG = ITEMS.registerItem(
        "vorrath_fang",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );
    public static final DeferredItem<Item> VORRATH_TALON = ITEMS.registerItem(
        "vorrath_talon",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );
    public static final DeferredItem<Item> VORRATH_CHAIN_LINK = ITEMS.registerItem(
        "vorrath_chain_link",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );
    public static final DeferredItem<Item> VORRATH_CHAINBLADE = ITEMS.registerItem(
        "vorrath_chainblade",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    public static final DeferredItem<Item> VORRATH_CREST = ITEMS.registerItem(
        "vorrath_crest",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    public static final DeferredItem<Item> VORRATH_TAIL = ITEMS.registerItem(
        "vorrath_tail",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    public static final DeferredItem<Item> VORRATH_CORE = ITEMS.registerItem(
        "vorrath_core",
        props -> new Item(props.rarity(Rarity.EPIC).stacksTo(16))
    );
    /**
     * Kharzul materials repeat the Vorrath pattern exactly: four UNCOMMON, three RARE capped at
     * 16, one EPIC heart at 16.
     */
    public static final DeferredItem<Item> KHARZUL_HIDE = ITEMS.registerItem(
        "kharzul_hide",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );
    public static final DeferredItem<Item> KHARZUL_QUILL = ITEMS.registerItem(
        "kharzul_quill",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );
    public static final DeferredItem<Item> KHARZUL_FANG = ITEMS.registerItem(
        "kharzul_fang",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );
    public static final DeferredItem<Item> KHARZUL_CLAW = ITEMS.registerItem(
        "kharzul_claw",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );
    public static final DeferredItem<Item> KHARZUL_MASK = ITEMS.registerItem(
        "kharzul_mask",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    public static final DeferredItem<Item> KHARZUL_BLADE = ITEMS.registerItem(
        "kharzul_blade",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    public static final DeferredItem<Item> KHARZUL_TAIL = ITEMS.registerItem(
        "kharzul_tail",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    public static final DeferredItem<Item> KHARZUL_HEART = ITEMS.registerItem(
        "kharzul_heart",
        props -> new Item(props.rarity(Rarity.EPIC).stacksTo(16))
    );
    /**
     * Maegroth materials start at RARE instead of UNCOMMON; the plate and crystal still keep the
     * default stack size of 64.
     */
    public static final DeferredItem<Item> MAEGROTH_STONEPLATE = ITEMS.registerItem(
        "maegroth_stoneplate",
        props -> new Item(props.rarity(Rarity.RARE))
    );
    public static final DeferredItem<Item> MAEGROTH_CRYSTAL = ITEMS.registerItem(
        "maegroth_crystal",
        props -> new Item(props.rarity(Rarity.RARE))
    );
    public static final DeferredItem<Item> MAEGROTH_HORN = ITEMS.registerItem(
        "maegroth_horn",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    public static final DeferredItem<Item> MAEGROTH_CLAW = ITEMS.registerItem(
        "maegroth_claw",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    public static final DeferredItem<Item> MAEGROTH_MEMBRANE = ITEMS.registerItem(
        "maegroth_membrane",
        props -> new Item(props.rarity(Rarity.RARE).stacksTo(16))
    );
    /**
     * Smallest stack of any material here: four per stack.
     */
    public static final DeferredItem<Item> MAEGROTH_HEART = ITEMS.registerItem(
        "maegroth_heart",
        props -> new Item(props.rarity(Rarity.EPIC).stacksTo(4))
    );

    /**
     * Plain currency-style item with the default stack size of 64.
     */
    public static final DeferredItem<Item> GUILD_COIN = ITEMS.registerItem(
        "guild_coin",
        props -> new Item(props.rarity(Rarity.UNCOMMON))
    );

    /**
     * Single-item stacks with RARE rarity; all behaviour lives in HunterCompassItem.
     */
    public static final DeferredItem<Item> HUNTER_COMPASS = ITEMS.registerItem(
        "hunter_compass",
        props -> new HunterCompassItem(props.stacksTo(1).rarity(Rarity.RARE))
    );

    /**
     * durability sets the maximum damage and also pins the stack size to 1, so the stack gets a
     * wear bar that counts down from 420 here. The float and the string are passed to
     * DualBladesItem unchanged, and their meaning is defined in that class.
     */
    public static final DeferredItem<Item> DUAL_BLADES_IRON = ITEMS.registerItem(
        "dual_blades_iron",
        props -> new DualBladesItem(props.stacksTo(1).durability(420), 4.0F, "iron")
    );

    public static final DeferredItem<Item> DUAL_BLADES_STEEL = ITEMS.registerItem(
        "dual_blades_steel",
        props -> new DualBladesItem(props.stacksTo(1).durability(600), 5.2F, "steel")
    );

    /**
     * The Ashfang blades use the AshfangDualBladesItem subclass and, like the Ashfang materials,
     * are fire resistant.
     */
    public static final DeferredItem<Item> DUAL_BLADES_ASHFANG = ITEMS.registerItem(
        "dual_blades_ashfang",
        props -> new AshfangDualBladesItem(props.stacksTo(1).durability(900).fireResistant().rarity(Rarity.RARE), 8.0F, "ashfang")
    );

    /**
     * The Skarn blades reuse AshfangDualBladesItem but pass two extra strings, both equal to the
     * item's own id. The Vorrath entry does the same, while the Ashfang-plus entry passes only one
     * extra string.
     */
    public static final DeferredItem<Item> DUAL_BLADES_SKARN = ITEMS.registerItem(
        "dual_blades_skarn",
        props -> new AshfangDualBladesItem(props.stacksTo(1).durability(1000).rarity(Rarity.RARE), 7.4F, "skarn", "dual_blades_skarn", "dual_blades_skarn")
    );
    /**
     * The only insect glaive registered; its last string repeats its own id, the same shape as the
     * great swords below.
     */
    public static final DeferredItem<Item> INSECT_GLAIVE_VORRATH = ITEMS.registerItem("insect_glaive_vorrath",
            props -> new InsectGlaiveItem(props.stacksTo(1).durability(1300).rarity(Rarity.EPIC), 11.0F, "vorrath", "insect_glaive_vorrath"));
    public static final DeferredItem<Item> DUAL_BLADES_VORRATH = ITEMS.registerItem("dual_blades_vorrath",
            props -> new AshfangDualBladesItem(props.stacksTo(1).durability(1200).rarity(Rarity.EPIC), 8.4F, "vorrath", "dual_blades_vorrath", "dual_blades_vorrath"));
    /**
     * Highest durability among the dual blades, shared with the glaive at 1300, and fire resistant
     * like the other Ashfang weapons.
     */
    public static final DeferredItem<Item> DUAL_BLADES_ASHFANG_PLUS = ITEMS.registerItem("dual_blades_ashfang_plus",
            props -> new AshfangDualBladesItem(props.stacksTo(1).durability(1300).fireResistant().rarity(Rarity.EPIC), 9.5F, "ashfang_plus", "dual_blades_ashfang_plus"));

    /**
     * Each great sword passes its own id as the fourth argument to GeoGreatSwordItem.
     */
    public static final DeferredItem<Item> GREAT_SWORD_IRON = ITEMS.registerItem(
        "great_sword_iron", props -> new GeoGreatSwordItem(props.stacksTo(1).durability(520), 9.0F, "iron", "great_sword_iron"));

    /**
     * The steel and Ashfang-plus great swords add a fifth string naming another great sword's id
     * ("great_sword_iron" and "great_sword_ashfang"). GeoGreatSwordItem receives these unchanged.
     */
    public static final DeferredItem<Item> GREAT_SWORD_STEEL = ITEMS.registerItem(
        "great_sword_steel", props -> new GeoGreatSwordItem(props.stacksTo(1).durability(720), 11.0F, "steel", "great_sword_steel", "great_sword_iron"));

    public static final DeferredItem<Item> GREAT_SWORD_ASHFANG = ITEMS.registerItem(
        "great_sword_ashfang", props -> new GeoGreatSwordItem(props.stacksTo(1).durability(1100).fireResistant().rarity(Rarity.RARE), 17.0F, "ashfang", "great_sword_ashfang"));

    public static final DeferredItem<Item> GREAT_SWORD_ASHFANG_PLUS = ITEMS.registerItem(
        "great_sword_ashfang_plus", props -> new GeoGreatSwordItem(props.stacksTo(1).durability(1500).fireResistant().rarity(Rarity.EPIC), 20.0F, "ashfang_plus", "great_sword_ashfang_plus", "great_sword_ashfang"));

    /**
     * Heavy bowguns follow the great-sword shape: their own id as the fourth argument, and for
     * steel and Ashfang-plus a fifth naming another heavy bowgun.
     */
    public static final DeferredItem<Item> HEAVY_BOWGUN_IRON = ITEMS.registerItem(
        "heavy_bowgun_iron", props -> new BowgunItem(props.stacksTo(1).durability(640), 6.0F, "iron", "heavy_bowgun_iron"));

    public static final DeferredItem<Item> HEAVY_BOWGUN_STEEL = ITEMS.registerItem(
        "heavy_bowgun_steel", props -> new BowgunItem(props.stacksTo(1).durability(860), 7.5F, "steel", "heavy_bowgun_steel", "heavy_bowgun_iron"));

    public static final DeferredItem<Item> HEAVY_BOWGUN_ASHFANG = ITEMS.registerItem(
        "heavy_bowgun_ashfang", props -> new BowgunItem(props.stacksTo(1).durability(1300).fireResistant().rarity(Rarity.RARE), 9.0F, "ashfang", "heavy_bowgun_ashfang"));

    public static final DeferredItem<Item> HEAVY_BOWGUN_ASHFANG_PLUS = ITEMS.registerItem(
        "heavy_bowgun_ashfang_plus", props -> new BowgunItem(props.stacksTo(1).durability(1700).fireResistant().rarity(Rarity.EPIC), 10.5F, "ashfang_plus", "heavy_bowgun_ashfang_plus", "heavy_bowgun_ashfang"));

    /**
     * This bowgun passes "ashfang_light" rather than "ashfang", repeats its id twice and ends with
     * a true flag. No heavy bowgun uses this BowgunItem constructor form.
     */
    public static final DeferredItem<Item> LIGHT_BOWGUN_ASHFANG = ITEMS.registerItem(
        "light_bowgun_ashfang", props -> new BowgunItem(props.stacksTo(1).durability(1000).fireResistant().rarity(Rarity.RARE), 6.5F, "ashfang_light", "light_bowgun_ashfang", "light_bowgun_ashfang", true));

    /**
     * Each ammo item carries one AmmoType constant. The explicit stacksTo(64) equals the default
     * maximum stack size.
     */
    public static final DeferredItem<Item> BOWGUN_AMMO_NORMAL = ITEMS.registerItem(
        "bowgun_ammo_normal", props -> new BowgunAmmoItem(props.stacksTo(64), AmmoType.NORMAL));

    public static final DeferredItem<Item> BOWGUN_AMMO_PIERCE = ITEMS.registerItem(
        "bowgun_ammo_pierce", props -> new BowgunAmmoItem(props.stacksTo(64), AmmoType.PIERCE));

    public static final DeferredItem<Item> BOWGUN_AMMO_SPREAD = ITEMS.registerItem(
        "bowgun_ammo_spread", props -> new BowgunAmmoItem(props.stacksTo(64), AmmoType.SPREAD));

    public static final DeferredItem<Item> BOWGUN_AMMO_CLUSTER = ITEMS.registerItem(
        "bowgun_ammo_cluster", props -> new BowgunAmmoItem(props.stacksTo(64), AmmoType.CLUSTER));

    public static final DeferredItem<Item> BOWGUN_AMMO_STICKY = ITEMS.registerItem(
        "bowgun_ammo_sticky", props -> new BowgunAmmoItem(props.stacksTo(64), AmmoType.STICKY));

    /**
     * Armor pieces receive the properties untouched, so any rarity, durability or fire resistance
     * must come from the armor class. The four entries of each set differ only in their
     * ArmorItem.Type slot.
     */
    public static final DeferredItem<Item> ASHFANG_HELM = ITEMS.registerItem(
            "ashfang_helm", props -> new AshfangArmorItem(ArmorItem.Type.HELMET, props));

    public static final DeferredItem<Item> ASHFANG_MAIL = ITEMS.registerItem(
            "ashfang_mail", props -> new AshfangArmorItem(ArmorItem.Type.CHESTPLATE, props));

    public static final DeferredItem<Item> ASHFANG_GREAVES = ITEMS.registerItem(
            "ashfang_greaves", props -> new AshfangArmorItem(ArmorItem.Type.LEGGINGS, props));

    public static final DeferredItem<Item> ASHFANG_BOOTS = ITEMS.registerItem(
            "ashfang_boots", props -> new AshfangArmorItem(ArmorItem.Type.BOOTS, props));

    /**
     * The Vorrath set has the same four-slot shape as the Ashfang set, built through
     * VorrathArmorItem.
     */
    public static final DeferredItem<Item> VORRATH_HELM = ITEMS.registerItem(
            "vorrath_helm", props -> new VorrathArmorItem(ArmorItem.Type.HELMET, props));

    public static final DeferredItem<Item> VORRATH_MAIL = ITEMS.registerItem(
            "vorrath_mail", props -> new VorrathArmorItem(ArmorItem.Type.CHESTPLATE, props));

    public static final DeferredItem<Item> VORRATH_GREAVES = ITEMS.registerItem(
            "vorrath_greaves", props -> new VorrathArmorItem(ArmorItem.Type.LEGGINGS, props));

    public static final DeferredItem<Item> VORRATH_BOOTS = ITEMS.registerItem(
            "vorrath_boots", props -> new VorrathArmorItem(ArmorItem.Type.BOOTS, props));

    /**
     * The block is fetched inside the factory because ModBlocks.PITFALL_TRAP.get() resolves only
     * after blocks are registered, and NeoForge registers blocks before items; calling it in a
     * field initializer would throw. Traps stack to 4.
     */
    public static final DeferredItem<BlockItem> PITFALL_TRAP = ITEMS.registerItem(
            "pitfall_trap", props -> new BlockItem(ModBlocks.PITFALL_TRAP.get(), props.stacksTo(4)));

    /**
     * The Skarn, Kharzul and Maegroth sets below repeat the same helmet, chestplate, leggings and
     * boots pattern with their own armor classes.
     */
    public static final DeferredItem<Item> SKARN_HELM = ITEMS.registerItem(
            "skarn_helm", props -> new SkarnArmorItem(ArmorItem.Type.HELMET, props));

    public static final DeferredItem<Item> SKARN_MAIL = ITEMS.registerItem(
            "skarn_mail", props -> new SkarnArmorItem(ArmorItem.Type.CHESTPLATE, props));

    public static final DeferredItem<Item> SKARN_GREAVES = ITEMS.registerItem(
            "skarn_greaves", props -> new SkarnArmorItem(ArmorItem.Type.LEGGINGS, props));

    public static final DeferredItem<Item> SKARN_BOOTS = ITEMS.registerItem(
            "skarn_boots", props -> new SkarnArmorItem(ArmorItem.Type.BOOTS, props));

    public static final DeferredItem<Item> KHARZUL_HELM = ITEMS.registerItem(
            "kharzul_helm", props -> new KharzulArmorItem(ArmorItem.Type.HELMET, props));

    public static final DeferredItem<Item> KHARZUL_MAIL = ITEMS.registerItem(
            "kharzul_mail", props -> new KharzulArmorItem(ArmorItem.Type.CHESTPLATE, props));

    public static final DeferredItem<Item> KHARZUL_GREAVES = ITEMS.registerItem(
            "kharzul_greaves", props -> new KharzulArmorItem(ArmorItem.Type.LEGGINGS, props));

    public static final DeferredItem<Item> KHARZUL_BOOTS = ITEMS.registerItem(
            "kharzul_boots", props -> new KharzulArmorItem(ArmorItem.Type.BOOTS, props));

    public static final DeferredItem<Item> MAEGROTH_HELM = ITEMS.registerItem(
            "maegroth_helm", props -> new MaegrothArmorItem(ArmorItem.Type.HELMET, props));

    public static final DeferredItem<Item> MAEGROTH_MAIL = ITEMS.registerItem(
            "maegroth_mail", props -> new MaegrothArmorItem(ArmorItem.Type.CHESTPLATE, props));

    public static final DeferredItem<Item> MAEGROTH_GREAVES = ITEMS.registerItem(
            "maegroth_greaves", props -> new MaegrothArmorItem(ArmorItem.Type.LEGGINGS, props));

    public static final DeferredItem<Item> MAEGROTH_BOOTS = ITEMS.registerItem(
            "maegroth_boots", props -> new MaegrothArmorItem(ArmorItem.Type.BOOTS, props));

    /**
     * Both potions use GuildPotionItem and differ only in the float, the int and the rarity passed
     * in; stacks hold 16.
     */
    public static final DeferredItem<Item> GUILD_POTION = ITEMS.registerItem(
            "guild_potion", props -> new GuildPotionItem(props.stacksTo(16), 6f, 2));

    public static final DeferredItem<Item> MEGA_POTION = ITEMS.registerItem(
            "mega_potion", props -> new GuildPotionItem(props.stacksTo(16).rarity(Rarity.UNCOMMON), 10f, 3));

    /**
     * Bombs stack to 16; the behaviour is in TranqBombItem.
     */
    public static final DeferredItem<Item> TRANQ_BOMB = ITEMS.registerItem(
            "tranq_bomb", props -> new TranqBombItem(props.stacksTo(16)));

    /**
     * SigilItem is named by its full package path because it is not imported; it gets default
     * properties.
     */
    public static final DeferredItem<Item> SIGIL = ITEMS.registerItem(
            "sigil", props -> new com.zenvoza.wildhunt.sigil.SigilItem(props));

    /**
     * The whistle only adds UNCOMMON rarity, and its behaviour is in VargrimWhistleItem.
     */
    public static final DeferredItem<Item> VARGRIM_WHISTLE = ITEMS.registerItem(
            "vargrim_whistle", props -> new VargrimWhistleItem(props.rarity(Rarity.UNCOMMON)));

    /**
     * DeferredSpawnEggItem takes the entity holder, not a resolved entity type, so the entity does
     * not need to be registered yet. The two hex ints are the egg's base and spot colours.
     */
    public static final DeferredItem<Item> VARGRIM_SPAWN_EGG = ITEMS.registerItem("vargrim_spawn_egg",
            props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(com.zenvoza.wildhunt.registry.ModEntities.VARGRIM, 0x5E5046, 0xE08A3A, props));

    /**
     * Each companion gear piece names its slot, repeats its own id as a string, and passes a
     * boolean and a seven-value Effects record. Of the four pieces, only the recovery charm passes
     * true and a last Effects value other than 1.0 (0.75).
     */
    public static final DeferredItem<Item> VARGRIM_SADDLE = ITEMS.registerItem("vargrim_saddle",
            props -> new VargrimGearItem(VargrimGearItem.Slot.SADDLE, "vargrim_saddle", false,
                    new VargrimGearItem.Effects(1.15f, 1.12f, 0, 0, 0, 0, 1.0f),
                    props.rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> VARGRIM_COLLAR = ITEMS.registerItem("vargrim_collar",
            props -> new VargrimGearItem(VargrimGearItem.Slot.COLLAR, "vargrim_collar", false,
                    new VargrimGearItem.Effects(1f, 1f, 12f, 0.2f, 0f, 0, 1.0f),
                    props.rarity(Rarity.UNCOMMON)));

    /**
     * Both charms share Slot.CHARM and differ only in flag, Effects values and id.
     */
    public static final DeferredItem<Item> VARGRIM_CHARM_HUNTER = ITEMS.registerItem("vargrim_charm_hunter",
            props -> new VargrimGearItem(VargrimGearItem.Slot.CHARM, "vargrim_charm_hunter", false,
                    new VargrimGearItem.Effects(1f, 1f, 0f, 0f, 2f, 0, 1.0f),
                    props.rarity(Rarity.RARE)));

    public static final DeferredItem<Item> VARGRIM_CHARM_RECOVERY = ITEMS.registerItem("vargrim_charm_recovery",
            props -> new VargrimGearItem(VargrimGearItem.Slot.CHARM, "vargrim_charm_recovery", true,
                    new VargrimGearItem.Effects(1f, 1f, 0f, 0f, 0f, 3, 0.75f),
                    props.rarity(Rarity.RARE)));
    /**
     * Block items like this one get default properties and resolve their block inside the factory,
     * for the same reason as the pitfall trap.
     */
    public static final DeferredItem<BlockItem> KENNEL_POST =
            ITEMS.registerItem("kennel_post",
                    properties -> new BlockItem(ModBlocks.KENNEL_POST.get(), properties));
    public static final DeferredItem<BlockItem> RESEARCH_BOARD =
            ITEMS.registerItem("research_board",
                    properties -> new BlockItem(ModBlocks.RESEARCH_BOARD.get(), properties));
    public static final DeferredItem<BlockItem> FEEDING_TROUGH =
            ITEMS.registerItem("feeding_trough",
                    properties -> new BlockItem(ModBlocks.FEEDING_TROUGH.get(), properties));
    /**
     * The notebook's only property change is UNCOMMON rarity.
     */
    public static final DeferredItem<Item> HUNTERS_NOTEBOOK =
            ITEMS.registerItem("hunters_notebook",
                    properties -> new HuntersNotebookItem(properties.rarity(Rarity.UNCOMMON)));
    public static final DeferredItem<BlockItem> MEAL_STATION =
            ITEMS.registerItem("meal_station",
                    properties -> new BlockItem(ModBlocks.MEAL_STATION.get(), properties));

    /**
     * Another default-property block item resolved lazily from ModBlocks.
     */
    public static final DeferredItem<BlockItem> GARDEN_SOIL =
            ITEMS.registerItem("garden_soil",
                    properties -> new BlockItem(ModBlocks.GARDEN_SOIL.get(), properties));

    // ---- Station-staff spawn eggs ----
    public static final DeferredItem<Item> SMITHY_SPAWN_EGG = ITEMS.registerItem(
            "smithy_spawn_egg",
            p -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                    com.zenvoza.wildhunt.registry.ModEntities.SMITHY, 0x3B2A1F, 0x8A8A8A, p));

    /**
     * Same lazy spawn-egg pattern as the companion egg above, pointing at the station-staff
     * entities in ModEntities.
     */
    public static final DeferredItem<Item> GUILD_RECEPTIONIST_SPAWN_EGG = ITEMS.registerItem(
            "guild_receptionist_spawn_egg",
            p -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                    com.zenvoza.wildhunt.registry.ModEntities.GUILD_RECEPTIONIST, 0x603A20, 0x962C24, p));

    /**
     * The chef egg follows the smithy and receptionist eggs exactly, differing only in entity and
     * colours.
     */
    public static final DeferredItem<Item> GUILD_CHEF_SPAWN_EGG = ITEMS.registerItem(
            "guild_chef_spawn_egg",
            p -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                    com.zenvoza.wildhunt.registry.ModEntities.GUILD_CHEF, 0xE0D8C6, 0x7A5032, p));

    /**
     * Block item for SCORCHED_TRACK with default properties.
     */
    public static final DeferredItem<BlockItem> SCORCHED_TRACK =
            ITEMS.registerItem("scorched_track",
                    properties -> new BlockItem(ModBlocks.SCORCHED_TRACK.get(), properties));

    /**
     * registerSimpleItem builds a plain Item from default properties: common rarity, stack of 64,
     * not edible.
     */
    public static final DeferredItem<Item> DUSKHARE_PELT =
            ITEMS.registerSimpleItem("duskhare_pelt");

    public static final DeferredItem<Item> BRISTLEBACK_HIDE =
            ITEMS.registerSimpleItem("bristleback_hide");

    public static final DeferredItem<Item> MOORHORN_HIDE =
            ITEMS.registerSimpleItem("moorhorn_hide");

    /**
     * Restores 3 hunger points. The builder turns the 0.3 modifier into saturation as nutrition ×
     * modifier × 2, here 3 × 0.3 × 2 = 1.8.
     */
    public static final DeferredItem<Item> RAW_MEAT =
            ITEMS.registerItem("raw_meat", p -> new Item(p.food(
                    new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(3).saturationModifier(0.3f).build())));

    /**
     * Saturation works out to 9 × 0.9 × 2 = 16.2. The effect is given as a supplier so each meal
     * gets a new MobEffectInstance: Absorption for 1800 ticks (90 seconds at 20 ticks per second),
     * amplifier 0 meaning level I, applied with chance 1.0, so on every meal.
     */
    public static final DeferredItem<Item> WELL_DONE_STEAK =
            ITEMS.registerItem("well_done_steak", p -> new Item(p.food(
                    new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(9).saturationModifier(0.9f)
                            .effect(() -> new net.minecraft.world.effect
                                    .MobEffectInstance(net.minecraft.world.effect.MobEffects.ABSORPTION, 1800, 0), 1.0f)
                            .build())));

    /**
     * A plain material with default properties, like the hides above.
     */
    public static final DeferredItem<Item> WILD_HERB =
            ITEMS.registerSimpleItem("wild_herb");

    /**
     * The herb patch, bone pile, ore vein and shed pile block items share the lazy ModBlocks
     * lookup and default properties.
     */
    public static final DeferredItem<BlockItem> HERB_PATCH =
            ITEMS.registerItem("herb_patch",
                    properties -> new BlockItem(ModBlocks.HERB_PATCH.get(), properties));

    public static final DeferredItem<BlockItem> BONE_PILE =
            ITEMS.registerItem("bone_pile",
                    properties -> new BlockItem(ModBlocks.BONE_PILE.get(), properties));

    public static final DeferredItem<BlockItem> ORE_VEIN =
            ITEMS.registerItem("ore_vein",
                    properties -> new BlockItem(ModBlocks.ORE_VEIN.get(), properties));
    public static final DeferredItem<BlockItem> SHED_PILE =
            ITEMS.registerItem("shed_pile",
                    properties -> new BlockItem(ModBlocks.SHED_PILE.get(), properties));

    /**
     * Monster spawn eggs below pass the ModEntities holder directly, so egg creation does not
     * depend on entity registration order.
     */
    public static final DeferredItem<Item> ASHFANG_SPAWN_EGG =
            ITEMS.registerItem("ashfang_spawn_egg",
                    props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            com.zenvoza.wildhunt.registry.ModEntities.ASHFANG,
                            0x2A1C1C, 0xE8641E, props));

    public static final DeferredItem<Item> SKARN_SPAWN_EGG =
            ITEMS.registerItem("skarn_spawn_egg",
                    props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            com.zenvoza.wildhunt.registry.ModEntities.SKARN,
                            0x36405A, 0x78DCFF, props));

    /**
     * Uses a fully qualified class name instead of an import. The float and the two strings go to
     * LongSwordItem unchanged, and the last string repeats the item's own id.
     */
    public static final DeferredItem<Item> LONG_SWORD_VORRATH = ITEMS.registerItem("long_sword_vorrath",
            p -> new com.zenvoza.wildhunt.item.LongSwordItem(p.stacksTo(1).durability(1350).rarity(Rarity.EPIC),
                    12f, "vorrath", "long_sword_vorrath"));

    /**
     * Same constructor shape as the long sword: EPIC, single stack, durability 1500, a float, a
     * name string and the item's own id.
     */
    public static final DeferredItem<Item> BOW_MAEGROTH = ITEMS.registerItem("bow_maegroth",
            p -> new com.zenvoza.wildhunt.item.HunterBowItem(p.stacksTo(1).durability(1500).rarity(Rarity.EPIC),
                    7.5f, "maegroth", "bow_maegroth"));

    /**
     * Hunting horn with durability 1400; its arguments follow the same pattern as the bow and the
     * long sword above.
     */
    public static final DeferredItem<Item> HUNTING_HORN_SKARN = ITEMS.registerItem("hunting_horn_skarn",
            p -> new com.zenvoza.wildhunt.item.HuntingHornItem(p.stacksTo(1).durability(1400).rarity(Rarity.EPIC),
                    9f, "skarn", "hunting_horn_skarn"));

    /**
     * The Vorrath, Kharzul and Maegroth eggs follow the same DeferredSpawnEggItem pattern, each
     * with its own colour pair.
     */
    public static final DeferredItem<Item> VORRATH_SPAWN_EGG =
            ITEMS.registerItem("vorrath_spawn_egg",
                    props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            com.zenvoza.wildhunt.registry.ModEntities.VORRATH,
                            0xD8D4CC, 0xE0463A, props));

    public static final DeferredItem<Item> KHARZUL_SPAWN_EGG =
            ITEMS.registerItem("kharzul_spawn_egg",
                    props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            com.zenvoza.wildhunt.registry.ModEntities.KHARZUL,
                            0x1E1B24, 0xF0B850, props));

    public static final DeferredItem<Item> MAEGROTH_SPAWN_EGG =
            ITEMS.registerItem("maegroth_spawn_egg",
                    props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            com.zenvoza.wildhunt.registry.ModEntities.MAEGROTH,
                            0x6E7076, 0x38C4BE, props));

    /**
     * The small-game eggs for duskhare, bristleback and moorhorn complete the set, one egg per
     * registered creature holder.
     */
    public static final DeferredItem<Item> DUSKHARE_SPAWN_EGG =
            ITEMS.registerItem("duskhare_spawn_egg",
                    props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            com.zenvoza.wildhunt.registry.ModEntities.DUSKHARE,
                            0x76644E, 0xD4C6AC, props));

    public static final DeferredItem<Item> BRISTLEBACK_SPAWN_EGG =
            ITEMS.registerItem("bristleback_spawn_egg",
                    props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            com.zenvoza.wildhunt.registry.ModEntities.BRISTLEBACK,
                            0x523E30, 0xB04A2C, props));

    /**
     * The last entry in the register; new items can be appended anywhere after ITEMS with a unique
     * lowercase name.
     */
    public static final DeferredItem<Item> MOORHORN_SPAWN_EGG =
            ITEMS.registerItem("moorhorn_spawn_egg",
                    props -> new net.neoforged.neoforge.common.DeferredSpawnEggItem(
                            com.zenvoza.wildhunt.registry.ModEntities.MOORHORN,
                            0x626E56, 0xD6CEBA, props));

}

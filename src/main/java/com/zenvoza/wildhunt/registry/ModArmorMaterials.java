/*
 * Registers five armor materials in the wildhunt namespace, each built lazily by a supplier once
 * ARMOR_MATERIALS is registered on the mod event bus, after which the holders resolve. Every
 * material sets a defense value per armor piece type, an enchantability, the netherite equip
 * sound, a repair ingredient taken from ModItems, one texture layer named after the material, a
 * toughness and a knockback resistance.
 */
package com.zenvoza.wildhunt.registry;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModArmorMaterials {
    private ModArmorMaterials() {}

    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "wildhunt");

    /**
     * Arguments follow the ArmorMaterial constructor order: defense map, enchantability 15, equip
     * sound, repair ingredient, layers, toughness 3.0 and knockback resistance 0.1 per piece. The
     * ingredient is wrapped in a supplier, so ModItems.ASHFANG_SCALE.get() is not called while the
     * material is built.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ASHFANG = ARMOR_MATERIALS.register("ashfang",
            () -> new ArmorMaterial(Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                // BOOTS, LEGGINGS, CHESTPLATE and HELMET give a full player set 4+7+9+4 = 24 armor
                // points; BODY is the value used for the body armor type.
                map.put(ArmorItem.Type.BOOTS, 4);
                map.put(ArmorItem.Type.LEGGINGS, 7);
                map.put(ArmorItem.Type.CHESTPLATE, 9);
                map.put(ArmorItem.Type.HELMET, 4);
                map.put(ArmorItem.Type.BODY, 8);
            }),
            15,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(ModItems.ASHFANG_SCALE.get()),
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("wildhunt", "ashfang"))),
            3.0F, 0.1F));

    /**
     * One point more per piece than ASHFANG (full player set 5+8+10+5 = 28), with enchantability
     * 18, toughness 3.5 and knockback resistance 0.15, so four pieces give 0.6.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> VORRATH = ARMOR_MATERIALS.register("vorrath",
            () -> new ArmorMaterial(Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                map.put(ArmorItem.Type.BOOTS, 5);
                map.put(ArmorItem.Type.LEGGINGS, 8);
                map.put(ArmorItem.Type.CHESTPLATE, 10);
                map.put(ArmorItem.Type.HELMET, 5);
                map.put(ArmorItem.Type.BODY, 9);
            }),
            18,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(ModItems.VORRATH_BONEHIDE.get()),
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("wildhunt", "vorrath"))),
            3.5F, 0.15F));

    /**
     * Same defense, toughness and knockback resistance as ASHFANG; only the enchantability (16),
     * repair item and texture layer differ.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SKARN = ARMOR_MATERIALS.register("skarn",
            () -> new ArmorMaterial(Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                map.put(ArmorItem.Type.BOOTS, 4);
                map.put(ArmorItem.Type.LEGGINGS, 7);
                map.put(ArmorItem.Type.CHESTPLATE, 9);
                map.put(ArmorItem.Type.HELMET, 4);
                map.put(ArmorItem.Type.BODY, 8);
            }),
            16,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(ModItems.SKARN_PELT.get()),
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("wildhunt", "skarn"))),
            3.0F, 0.1F));

    /**
     * Same defense, enchantability and toughness as VORRATH, with knockback resistance raised to
     * 0.2 per piece, 0.8 for four pieces.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> KHARZUL = ARMOR_MATERIALS.register("kharzul",
            () -> new ArmorMaterial(Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                map.put(ArmorItem.Type.BOOTS, 5);
                map.put(ArmorItem.Type.LEGGINGS, 8);
                map.put(ArmorItem.Type.CHESTPLATE, 10);
                map.put(ArmorItem.Type.HELMET, 5);
                map.put(ArmorItem.Type.BODY, 9);
            }),
            18,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(ModItems.KHARZUL_HIDE.get()),
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("wildhunt", "kharzul"))),
            3.5F, 0.2F));

    /**
     * Highest values in this class: full player set 6+9+11+6 = 32, enchantability 20, toughness
     * 4.0 and 0.25 knockback resistance per piece, which adds up to 1.0 across four pieces.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MAEGROTH = ARMOR_MATERIALS.register("maegroth",
            () -> new ArmorMaterial(Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                map.put(ArmorItem.Type.BOOTS, 6);
                map.put(ArmorItem.Type.LEGGINGS, 9);
                map.put(ArmorItem.Type.CHESTPLATE, 11);
                map.put(ArmorItem.Type.HELMET, 6);
                map.put(ArmorItem.Type.BODY, 10);
            }),
            20,
            SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(ModItems.MAEGROTH_STONEPLATE.get()),
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("wildhunt", "maegroth"))),
            4.0F, 0.25F));
}

/*
 * Builds ResourceKeys in the damage type registry for the mod's monster attacks, grouped by
 * monster. A key only names an entry; damage types are registry data loaded from data packs, so
 * each key needs a matching damage type defined under the wildhunt namespace before a damage
 * source can be made from it.
 */
package com.zenvoza.wildhunt.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Keys for the mod's damage types. */
public final class ModDamageTypes {
    private ModDamageTypes() {}

    /**
     * Ids are lower-case snake case, which resource paths allow.
     */
    public static final ResourceKey<DamageType> ASHFANG_BREATH = key("ashfang_breath");
    public static final ResourceKey<DamageType> ASHFANG_FIREBALL = key("ashfang_fireball");
    public static final ResourceKey<DamageType> ASHFANG_SLAM = key("ashfang_slam");
    public static final ResourceKey<DamageType> ASHFANG_TAIL = key("ashfang_tail");

    public static final ResourceKey<DamageType> SKARN_SHOCK = key("skarn_shock");
    public static final ResourceKey<DamageType> SKARN_TAIL = key("skarn_tail");

    public static final ResourceKey<DamageType> VORRATH_CHAIN = key("vorrath_chain");
    public static final ResourceKey<DamageType> VORRATH_TAIL = key("vorrath_tail");

    public static final ResourceKey<DamageType> MAEGROTH_BREATH = key("maegroth_breath");
    public static final ResourceKey<DamageType> MAEGROTH_CRYSTAL = key("maegroth_crystal");
    public static final ResourceKey<DamageType> MAEGROTH_STOMP = key("maegroth_stomp");
    public static final ResourceKey<DamageType> MAEGROTH_TAIL = key("maegroth_tail");

    public static final ResourceKey<DamageType> KHARZUL_CLAW = key("kharzul_claw");
    public static final ResourceKey<DamageType> KHARZUL_BLADE = key("kharzul_blade");
    public static final ResourceKey<DamageType> KHARZUL_SHARD = key("kharzul_shard");

    /**
     * Turns key("skarn_tail") into wildhunt:skarn_tail; nothing is looked up here, so a misspelt
     * id only fails when the registry is queried with that key.
     */
    private static ResourceKey<DamageType> key(String id) {
        return ResourceKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("wildhunt", id));
    }
}

// Stand-in for Minecraft 1.21.1: DamageTypes: keys of the vanilla damage types, and their definitions for the registry bootstrap.
package net.minecraft.world.damagesource;

import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public interface DamageTypes {
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Hands every vanilla damage type to the registry being built. */
    static void bootstrap(BiConsumer<ResourceKey<DamageType>, DamageType> register) {
        // DamageType here carries only a message id and exhaustion; Minecraft's also gives each
        // type its difficulty scaling, hurt effect and death message kind.
        register.accept(ON_FIRE, new DamageType("onFire", 0.0F));
        register.accept(LAVA, new DamageType("lava", 0.1F));
        register.accept(IN_WALL, new DamageType("inWall", 0.0F));
        register.accept(STARVE, new DamageType("starve", 0.0F));
        register.accept(FALL, new DamageType("fall", 0.0F));
        register.accept(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        register.accept(GENERIC, new DamageType("generic", 0.0F));
        register.accept(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        register.accept(MAGIC, new DamageType("magic", 0.0F));
        register.accept(WITHER, new DamageType("wither", 0.0F));
        register.accept(LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1F));
        register.accept(MOB_ATTACK, new DamageType("mob", 0.1F));
        register.accept(PLAYER_ATTACK, new DamageType("player", 0.1F));
        register.accept(ARROW, new DamageType("arrow", 0.1F));
        register.accept(EXPLOSION, new DamageType("explosion", 0.1F));
        register.accept(PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
    }

    /** Hands the vanilla members of the damage type tags the mod reads to the registry being built. */
    static void bootstrapTags(BiConsumer<TagKey<DamageType>, ResourceKey<DamageType>> bind) {
        bind.accept(DamageTypeTags.BYPASSES_INVULNERABILITY, FELL_OUT_OF_WORLD);
        bind.accept(DamageTypeTags.BYPASSES_INVULNERABILITY, GENERIC_KILL);
        // Minecraft's is_fire tag also holds types this stub does not define, such as in_fire and
        // hot_floor.
        bind.accept(DamageTypeTags.IS_FIRE, ON_FIRE);
        bind.accept(DamageTypeTags.IS_FIRE, LAVA);
        bind.accept(DamageTypeTags.IS_FALL, FALL);
        bind.accept(DamageTypeTags.IS_LIGHTNING, LIGHTNING_BOLT);
    }
}

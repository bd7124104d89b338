package com.zenvoza.wildhunt.combat;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * The four weapon <b>elements</b>. Each carries a chat colour, the particle used
 * for the hit spark ({@link Elements}) and a damage-type tag.
 */
public enum Element {
    /**
     * The multiplier charts index by ordinal, so reordering or inserting constants shifts every
     * boss's values.
     */
    FIRE("fire", ChatFormatting.RED, ParticleTypes.FLAME),
    THUNDER("thunder", ChatFormatting.YELLOW, ParticleTypes.ELECTRIC_SPARK),
    ICE("ice", ChatFormatting.AQUA, ParticleTypes.SNOWFLAKE),
    DRAGON("dragon", ChatFormatting.LIGHT_PURPLE, ParticleTypes.DRAGON_BREATH);

    private final String name;
    private final ChatFormatting colour;
    private final ParticleOptions particle;
    private final TagKey<DamageType> tag;

    Element(String name, ChatFormatting colour, ParticleOptions particle) {
        this.name = name;
        this.colour = colour;
        this.particle = particle;
        // Built once per constant: THUNDER gives the tag wildhunt:element_thunder.
        this.tag = TagKey.create(Registries.DAMAGE_TYPE,
                ResourceLocation.fromNamespaceAndPath("wildhunt", "element_" + name));
    }

    /** Serial name — also used in the damage-type tag and translation key. */
    public String getName() {
        return name;
    }

    public ChatFormatting colour() {
        return colour;
    }

    public ParticleOptions particle() {
        return particle;
    }

    /** The {@code #wildhunt:element_<name>} damage-type tag. */
    public TagKey<DamageType> tag() {
        return tag;
    }

    /** Translation key under {@code element.wildhunt}. */
    public String translationKey() {
        // For example, ICE gives element.wildhunt.ice.
        return "element.wildhunt." + name;
    }
}

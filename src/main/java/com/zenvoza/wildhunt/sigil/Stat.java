/*
 * Defines every sigil stat with its lookup key and display unit; four of them (health, defense,
 * speed, stagger) also carry a vanilla attribute, a modifier operation and a scale. byKey turns a
 * stored key string back into a stat, while power and resist map a combat element to its matching
 * boost or resistance stat. describe builds the translatable tooltip line from the stat key and an
 * amount.
 */
package com.zenvoza.wildhunt.sigil;

import com.zenvoza.wildhunt.combat.Element;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.Nullable;

/**
 * A sigil stat. Some stats are backed by a vanilla attribute modifier with a scale factor; the rest carry no attribute.
 */
public enum Stat {
    ATTACK("attack", Unit.PERCENT),
    CRIT("crit", Unit.PERCENT),
    ELEMENT("element", Unit.PERCENT),
    FIRE("fire", Unit.PERCENT),
    THUNDER("thunder", Unit.PERCENT),
    ICE("ice", Unit.PERCENT),
    DRAGON("dragon", Unit.PERCENT),
    RESIST_FIRE("resist_fire", Unit.PERCENT),
    RESIST_THUNDER("resist_thunder", Unit.PERCENT),
    RESIST_ICE("resist_ice", Unit.PERCENT),
    RESIST_DRAGON("resist_dragon", Unit.PERCENT),
    HEALTH("health", Unit.FLAT, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE, 1.0),
    DEFENSE("defense", Unit.FLAT, Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, 1.0),
    SPEED("speed", Unit.PERCENT, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, 0.01),
    STAGGER("stagger", Unit.PERCENT, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE, 0.01),
    ROAR_GUARD("roar_guard", Unit.FLAG),
    GAUGE("gauge", Unit.PERCENT),
    RECOVERY("recovery", Unit.PERCENT),
    GATHER("gather", Unit.PERCENT);

    /**
     * PERCENT and FLAT both get a signed number in describe; only FLAG drops the number.
     */
    public enum Unit { PERCENT, FLAT, FLAG }

    private final String key;
    private final Unit unit;
    /**
     * Null, along with operation, for every stat built through the two-argument constructor.
     */
    @Nullable private final Holder<Attribute> attribute;
    @Nullable private final AttributeModifier.Operation operation;
    private final double scale;

    /**
     * Stats without an attribute get a neutral scale of 1.0 and no operation.
     */
    Stat(String key, Unit unit) {
        this(key, unit, null, null, 1.0);
    }

    Stat(String key, Unit unit, @Nullable Holder<Attribute> attribute,
         @Nullable AttributeModifier.Operation operation, double scale) {
        this.key = key;
        this.unit = unit;
        this.attribute = attribute;
        this.operation = operation;
        this.scale = scale;
    }

    public String key() { return key; }
    public Unit unit() { return unit; }
    @Nullable public Holder<Attribute> attribute() { return attribute; }
    @Nullable public AttributeModifier.Operation operation() { return operation; }
    public double scale() { return scale; }

    /**
     * Linear scan over all constants; an unknown key, or a null key (equals(null) is false),
     * returns null.
     */
    @Nullable
    public static Stat byKey(String key) {
        for (Stat s : values()) if (s.key.equals(key)) return s;
        return null;
    }

    public static Stat power(Element element) {
        // The switch has no default, so adding an Element constant without a case here stops the
        // code from compiling.
        return switch (element) {
            case FIRE -> FIRE;
            case THUNDER -> THUNDER;
            case ICE -> ICE;
            case DRAGON -> DRAGON;
        };
    }

    public static Stat resist(Element element) {
        return switch (element) {
            case FIRE -> RESIST_FIRE;
            case THUNDER -> RESIST_THUNDER;
            case ICE -> RESIST_ICE;
            case DRAGON -> RESIST_DRAGON;
        };
    }

    /** One-line, client-localized description; non-flag stats get a signed amount. */
    public MutableComponent describe(float amount) {
        // The translation key is the stat key with a fixed prefix, so renaming a stat key means
        // renaming its language entries too.
        String key = "sigil.wildhunt.trait." + this.key;
        if (unit == Unit.FLAG) return Component.translatable(key);
        // Whole amounts print without decimals and others with one, e.g. 12.0 gives "12" and 2.5
        // gives "2.5".
        String n = amount == Math.rint(amount) ? String.valueOf((int) amount) : String.format("%.1f", amount);
        // Only non-negative amounts get an explicit "+"; negatives keep the minus from the number,
        // e.g. -3.0 gives "-3".
        return Component.translatable(key, (amount >= 0 ? "+" : "") + n);
    }
}

package com.zenvoza.wildhunt.sigil;

import com.zenvoza.wildhunt.combat.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Sum of the socketed sigil traits for one entity or one piece of gear. The
 * caller picks the scale: {@link #get} for the raw total, {@link #pct} for a
 * fraction, {@link #flag} for booleans.
 */
public final class Loadout {
    /** Critical rolls deal this much more. */
    public static final float CRIT_MULT = 1.25f;

    /**
     * One slot per Stat, indexed by ordinal. Totals only grow as stacks are added, so adding the
     * same stack twice counts its traits twice.
     */
    private final float[] totals = new float[Stat.values().length];

    /** Everything the entity has equipped: worn armour plus a socketed weapon. */
    public static Loadout of(LivingEntity entity) {
        var l = new Loadout();
        entity.getArmorSlots().forEach(l::add);
        var held = entity.getItemBySlot(EquipmentSlot.MAINHAND);
        // Only a mod weapon in the main hand contributes. Armour slots are always added, and a
        // piece without sockets adds nothing.
        if (Sigils.isWeapon(held)) l.add(held);
        return l;
    }

    /** A single piece of gear. */
    public static Loadout of(ItemStack stack) {
        var l = new Loadout();
        l.add(stack);
        return l;
    }

    public void add(ItemStack stack) {
        for (var def : Sigils.setIn(stack))
            for (var e : def.traits().entrySet())
                totals[e.getKey().ordinal()] += e.getValue();
    }

    /** Raw total. */
    public float get(Stat stat) {
        return totals[stat.ordinal()];
    }

    /** Total as a fraction: 0.10 for a total of 10. */
    public float pct(Stat stat) {
        return totals[stat.ordinal()] / 100f;
    }

    public boolean flag(Stat stat) {
        // Only a positive sum counts, so traits that cancel out to zero read as off.
        return totals[stat.ordinal()] > 0;
    }

    public boolean isEmpty() {
        for (float v : totals) if (v != 0f) return false;
        return true;
    }

    /** Non-zero totals in enum order, for display. */
    public List<Map.Entry<Stat, Float>> lines() {
        var out = new ArrayList<Map.Entry<Stat, Float>>();
        for (var s : Stat.values()) {
            float v = totals[s.ordinal()];
            if (v != 0) out.add(Map.entry(s, v));
        }
        return out;
    }

    // === Combat hooks ===

    /** Outgoing weapon damage with the attack bonus applied. */
    public float attack(float damage) {
        // Damage 8 with an ATTACK total of 25 gives 10.
        return damage * (1f + pct(Stat.ATTACK));
    }

    /** Roll for a critical hit. Only consumes randomness when the stat exists. */
    public boolean rollCrit(RandomSource random) {
        float chance = pct(Stat.CRIT);
        // A chance of 1.0 or more always crits, since nextFloat stays below 1.
        return chance > 0f && random.nextFloat() < chance;
    }

    /**
     * Scales an element payload by the general element bonus plus the bonus
     * for that specific element, rounded to a whole number.
     */
    public int elementPower(int power, Element element) {
        // Both bonuses add before multiplying: power 20 with ELEMENT 10 and the element's own 15
        // gives round(20 * 1.25) = 25.
        return Math.round(power * (1f + pct(Stat.ELEMENT) + pct(Stat.power(element))));
    }

    /** Incoming elemental damage multiplier: 1.0 normally, 0.7 at a 30% resist. */
    public float resistance(Element element) {
        return 1f - pct(Stat.resist(element));
    }
}

package com.zenvoza.wildhunt.armor;

import com.zenvoza.wildhunt.combat.Element;
import com.zenvoza.wildhunt.sigil.Loadout;
import com.zenvoza.wildhunt.sigil.Stat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Passive set bonuses. Pure functions of the worn armor, polled where each effect
 * happens, so the bonus turns on and off the instant the armor does.
 */
public final class HunterSkills {

    private HunterSkills() {}

    /** Pieces in a full set. */
    public static final int SET_SIZE = 4;

    // ===== Element-set damage table =====
    // Each set cuts damage from one element per piece worn and takes a little more
    // from another; the wearer's loadout resistance then scales the result.
    public static final float ELEMENT_RESIST_PER_PIECE = 0.20f; // 20%/piece less from the guarded element
    /**
     * Both rates add up per piece: four guarding pieces leave 1 - 0.80 = 0.20 of that element, and
     * four weak pieces give 1 + 0.32 = 1.32.
     */
    public static final float ELEMENT_WEAKNESS_PER_PIECE = 0.08f; // 8%/piece more from the weak element

    public static int ashfangPieces(LivingEntity e) {
        return pieces(e, AshfangArmorItem.class);
    }

    /** Multiplier on damage of {@code element} taken by {@code victim}, never below zero. */
    public static float elementDamageMultiplier(LivingEntity victim, Element element) {
        float mult = 1.0f;
        int ash = ashfangPieces(victim);
        if (ash > 0) {
            if (element == Element.FIRE) {
                mult -= ELEMENT_RESIST_PER_PIECE * ash;
            } else if (element == Element.ICE) {
                mult += ELEMENT_WEAKNESS_PER_PIECE * ash;
            }
        }
        int bone = vorrathPieces(victim);
        if (bone > 0) {
            if (element == Element.DRAGON) {
                mult -= ELEMENT_RESIST_PER_PIECE * bone;
            } else if (element == Element.THUNDER) {
                mult += ELEMENT_WEAKNESS_PER_PIECE * bone;
            }
        }
        int storm = skarnPieces(victim);
        if (storm > 0) {
            if (element == Element.THUNDER) {
                mult -= ELEMENT_RESIST_PER_PIECE * storm;
            } else if (element == Element.FIRE) {
                mult += ELEMENT_WEAKNESS_PER_PIECE * storm;
            }
        }
        int black = kharzulPieces(victim);
        if (black > 0) {
            if (element == Element.DRAGON) {
                mult -= ELEMENT_RESIST_PER_PIECE * black;
            } else if (element == Element.ICE) {
                mult += ELEMENT_WEAKNESS_PER_PIECE * black;
            }
        }
        int stone = maegrothPieces(victim);
        if (stone > 0) {
            if (element == Element.ICE) {
                mult -= ELEMENT_RESIST_PER_PIECE * stone;
            } else if (element == Element.THUNDER) {
                mult += ELEMENT_WEAKNESS_PER_PIECE * stone;
            }
        }
        mult *= Loadout.of(victim).resistance(element);
        // The clamp is applied after loadout scaling, so a negative result becomes 0.
        return Math.max(0.0f, mult);
    }

    /** Number of worn armor pieces of the given item class. */
    public static int pieces(LivingEntity e, Class<?> type) {
        int n = 0;
        // Only armor slots are checked; held items never count.
        for (ItemStack stack : e.getArmorSlots()) {
            if (type.isInstance(stack.getItem())) {
                n++;
            }
        }
        return n;
    }

    /** Fire damage after the ward, at the shared per-piece strength. */
    public static float fireDamageMultiplier(int pieces) {
        // 2 pieces give 0.6 and 4 pieces give 0.2. This uses ELEMENT_RESIST_PER_PIECE, while the
        // set table shows FIRE_RESIST_PER_PIECE. Both are 0.2, so change them together.
        return Math.max(0.0f, 1.0f - ELEMENT_RESIST_PER_PIECE * pieces);
    }

    // ===== Ashfang set =====
    public static final int DEMON_RUSH_PIECES = 2;
    /**
     * A doubled drain interval means the gauge drains half as often.
     */
    public static final int ASHEN_HEART_PIECES = 4; // doubles the gauge drain interval
    public static final float FIRE_RESIST_PER_PIECE = 0.2f;

    /**
     * Thresholds use >=, so a full set also holds every lower skill of that set.
     */
    public static boolean hasDemonRush(LivingEntity e) { return ashfangPieces(e) >= DEMON_RUSH_PIECES; }

    public static boolean hasAshenHeart(LivingEntity e) { return ashfangPieces(e) >= ASHEN_HEART_PIECES; }

    public static float gaugeGainMultiplier(LivingEntity e) {
        // Demon Rush and the charm multiply: a GAUGE pct of 0.10 gives 1.5 * 1.1 = 1.65.
        return (hasDemonRush(e) ? DEMON_RUSH_GAIN : 1.0f) * gaugeMultiplier(e);
    }

    public static int gaugeDrainInterval(LivingEntity e, int base) {
        // A base of 20 becomes 40.
        return hasAshenHeart(e) ? base * 2 : base;
    }

    public static float recoveryMultiplier(LivingEntity e) {
        return 1.0f + Loadout.of(e).pct(Stat.RECOVERY);
    }

    /** Charm-fed gauge rate. */
    public static float gaugeMultiplier(LivingEntity e) {
        return 1.0f + Loadout.of(e).pct(Stat.GAUGE);
    }

    // ===== Vorrath set -- wither guard, drain and extraction =====
    public static final int WITHER_GUARD_PER_PIECE_PCT = 25;
    public static final int DRAIN_BOOST_PIECES = 2; // 2/4 vorrath
    public static final int VORRATH_EARPLUGS_PIECES = 3;
    public static final int WRAITH_VIGOR_PIECES = 4; // 4/4: extraction gains x1.5
    public static final float DRAIN_BOOST = 2.0f;
    public static final float WRAITH_VIGOR_EXTRACT = 1.5f;

    public static int vorrathPieces(LivingEntity e) {
        return pieces(e, VorrathArmorItem.class);
    }

    /** Wither damage after 25% less per worn piece. */
    public static float witherDamageMultiplier(int pieces) {
        // 1 piece gives 0.75 and 4 pieces give 0, so a full set blocks wither damage entirely.
        return (float) Math.max(0.0, 1.0 - 0.25 * pieces);
    }

    public static boolean hasDrainBoost(LivingEntity e) { return vorrathPieces(e) >= DRAIN_BOOST_PIECES; }

    public static float drainMultiplier(LivingEntity e) {
        // The boost and recovery multiply: 2.0 times a recovery of 1.25 gives 2.5.
        return (hasDrainBoost(e) ? DRAIN_BOOST : 1.0f) * recoveryMultiplier(e);
    }

    public static boolean hasWraithVigor(LivingEntity e) { return vorrathPieces(e) >= WRAITH_VIGOR_PIECES; }

    public static float extractMultiplier(LivingEntity e) {
        return (hasWraithVigor(e) ? WRAITH_VIGOR_EXTRACT : 1.0f) * gaugeMultiplier(e);
    }

    /**
     * Ashfang's own threshold. Every other set has its own constant, each currently 3.
     */
    public static final int EARPLUGS_PIECES = 3; // 3/4 of any set, or the loadout's roar guard
    public static final float DEMON_RUSH_GAIN = 1.5f;

    public static boolean hasEarplugs(LivingEntity e) {
        // The loadout flag grants earplugs whatever armor is worn, so it is checked before any
        // pieces are counted.
        if (Loadout.of(e).flag(Stat.ROAR_GUARD)) {
            return true;
        }
        // Counts are per set, not pooled: 2 Ashfang + 1 Vorrath does not qualify.
        return ashfangPieces(e) >= EARPLUGS_PIECES || vorrathPieces(e) >= VORRATH_EARPLUGS_PIECES
                || skarnPieces(e) >= SKARN_EARPLUGS_PIECES || kharzulPieces(e) >= KHARZUL_EARPLUGS_PIECES
                || maegrothPieces(e) >= MAEGROTH_EARPLUGS_PIECES;
    }

    // ===== Skarn set -- the nimble set =====
    public static final int FLEETFOOT_PIECES = 2; public static final float FLEETFOOT_SPEED = 0.12f;
    public static final int SKARN_EARPLUGS_PIECES = 3;
    public static final int FULGUR_CHARGE_PIECES = 4; public static final int FULGUR_CHARGE_EVERY = 6;
    public static final float FULGUR_CHARGE_DAMAGE = 4.0f;

    public static int skarnPieces(LivingEntity e) { return pieces(e, SkarnArmorItem.class); }

    public static boolean hasFleetfoot(LivingEntity e) { return skarnPieces(e) >= FLEETFOOT_PIECES; }

    public static boolean hasFulgurCharge(LivingEntity e) { return skarnPieces(e) >= FULGUR_CHARGE_PIECES; }

    // ===== Kharzul set -- grimmer and harder to finish =====
    public static final int RESENTMENT_PIECES = 2; public static final float RESENTMENT_BONUS = 1.15f;
    public static final float RESENTMENT_BELOW = 0.60f;
    public static final int KHARZUL_EARPLUGS_PIECES = 3;
    /**
     * 6000 ticks is 5 minutes at 20 ticks a second.
     */
    public static final int UNDYING_PIECES = 4; public static final int UNDYING_COOLDOWN_TICKS = 6000;

    public static int kharzulPieces(LivingEntity e) { return pieces(e, KharzulArmorItem.class); }

    public static boolean hasResentment(LivingEntity e) { return kharzulPieces(e) >= RESENTMENT_PIECES; }

    public static boolean hasUndying(LivingEntity e) { return kharzulPieces(e) >= UNDYING_PIECES; }

    // ===== Maegroth set -- the defensive set =====
    public static final int DIVINE_BLESSING_PIECES = 2; public static final float DIVINE_BLESSING_CHANCE = 0.25f;
    public static final int MAEGROTH_EARPLUGS_PIECES = 3;
    public static final int RIME_EDGE_PIECES = 4; public static final float RIME_EDGE_POWER = 1.40f;

    public static int maegrothPieces(LivingEntity e) { return pieces(e, MaegrothArmorItem.class); }

    public static boolean hasDivineBlessing(LivingEntity e) { return maegrothPieces(e) >= DIVINE_BLESSING_PIECES; }

    public static boolean hasRimeEdge(LivingEntity e) { return maegrothPieces(e) >= RIME_EDGE_PIECES; }
}

package com.zenvoza.wildhunt.armor;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * The set table: each armor set's item class, lang-key prefix, per-piece guard
 * (key and %), and its skills (pieces worn → skill).
 */
public final class ArmorSets {

    private ArmorSets() {}

    /** A set's break-point: N pieces worn unlocks a single skill. */
    public record Skill(int pieces, String key) {}

    /** One set: lang-key prefix also builds the set-name ({@code "<prefix>set"}). */
    public record SetInfo(Class<? extends Item> item, String prefix,
            String perPieceKey, int perPiecePct, List<Skill> skills) {

        /**
         * Counts worn armor whose item is an instance of this set's class, so subclasses count
         * too.
         */
        public int worn(LivingEntity entity) {
            return HunterSkills.pieces(entity, item);
        }

        /** The set name with the pieces worn out of a full set. */
        public Component title(int worn) {
            // Key is prefix + "set", e.g. "item.wildhunt.ashfang_armor.set", formatted with worn
            // then SET_SIZE, such as 3 and 4.
            return Component.translatable(
                    prefix + "set", worn, HunterSkills.SET_SIZE);
        }

        /** A skill's label, from its lang key. */
        public Component skillLine(Skill skill) {
            // "item.wildhunt.skarn_armor." + "fleetfoot" gives
            // "item.wildhunt.skarn_armor.fleetfoot". Every set lists "earplugs", so each prefix
            // needs its own earplugs entry.
            return Component.translatable(prefix + skill.key);
        }
    }

    /**
     * of() returns the first match, so an item that is an instance of two set classes resolves to
     * the earlier entry. The float guards round to whole percent: 0.2f * 100 gives 20. Skills are
     * listed by rising piece count.
     */
    public static final List<SetInfo> SETS = List.of(
            new SetInfo(AshfangArmorItem.class, "item.wildhunt.ashfang_armor.",
                    "fire", Math.round(HunterSkills.FIRE_RESIST_PER_PIECE * 100),
                    List.of(new Skill(HunterSkills.DEMON_RUSH_PIECES, "demon_rush"),
                            new Skill(HunterSkills.EARPLUGS_PIECES, "earplugs"),
                            new Skill(HunterSkills.ASHEN_HEART_PIECES, "ashen_heart"))),
            new SetInfo(VorrathArmorItem.class, "item.wildhunt.vorrath_armor.",
                    "wither", HunterSkills.WITHER_GUARD_PER_PIECE_PCT,
                    List.of(new Skill(HunterSkills.DRAIN_BOOST_PIECES, "drain_boost"),
                            new Skill(HunterSkills.VORRATH_EARPLUGS_PIECES, "earplugs"),
                            new Skill(HunterSkills.WRAITH_VIGOR_PIECES, "wraith_vigor"))),
            new SetInfo(SkarnArmorItem.class, "item.wildhunt.skarn_armor.",
                    "storm", Math.round(HunterSkills.ELEMENT_RESIST_PER_PIECE * 100),
                    List.of(new Skill(HunterSkills.FLEETFOOT_PIECES, "fleetfoot"),
                            new Skill(HunterSkills.SKARN_EARPLUGS_PIECES, "earplugs"),
                            new Skill(HunterSkills.FULGUR_CHARGE_PIECES, "fulgur_charge"))),
            new SetInfo(KharzulArmorItem.class, "item.wildhunt.kharzul_armor.",
                    "grave", Math.round(HunterSkills.ELEMENT_RESIST_PER_PIECE * 100),
                    List.of(new Skill(HunterSkills.RESENTMENT_PIECES, "resentment"),
                            new Skill(HunterSkills.KHARZUL_EARPLUGS_PIECES, "earplugs"),
                            new Skill(HunterSkills.UNDYING_PIECES, "undying"))),
            new SetInfo(MaegrothArmorItem.class, "item.wildhunt.maegroth_armor.",
                    "frost", Math.round(HunterSkills.ELEMENT_RESIST_PER_PIECE * 100),
                    List.of(new Skill(HunterSkills.DIVINE_BLESSING_PIECES, "divine_blessing"),
                            new Skill(HunterSkills.MAEGROTH_EARPLUGS_PIECES, "earplugs"),
                            new Skill(HunterSkills.RIME_EDGE_PIECES, "rime_edge"))));

    /** The set an item belongs to, or null if it is none of the five. */
    public static @Nullable SetInfo of(Item item) {
        // A linear scan over the sets; the first isInstance match wins.
        for (SetInfo set : SETS) {
            if (set.item.isInstance(item)) return set;
        }
        return null;
    }
}

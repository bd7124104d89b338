package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.entity.boss.kharzul.KharzulEntity;
import com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothEntity;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;
import com.zenvoza.wildhunt.entity.boss.vorrath.VorrathEntity;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.LongSwordItem;
import com.zenvoza.wildhunt.sigil.Loadout;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Element matchup: a weapon's tree tier {@linkplain Attunement attunes} it to one
 * element, and each monster takes that element's bonus damage scaled by a
 * per-monster {@linkplain #multiplier multiplier}.
 */
public final class Elements {
    private Elements() {
    }

    /** Bonus attack damage granted per point of element power. */
    private static final float PER_POWER = 0.1f;
    /** Thunder power a Hunting Horn blessing grants to a weapon without an element. */
    private static final int BLESSING_POWER = 18;
    private static final float WEAKNESS = 1.3F;

    // ── weapon elements ────────────────────────────────────────────────────

    /** A weapon's element and its power. */
    public record Attunement(Element element, int power) {
    }

    /**
     * The element and power a weapon strikes with, or {@code null} when the item
     * is not a hunter weapon or its tree tier carries no element.
     */
    @Nullable
    public static Attunement attunement(ItemStack stack) {
        String tier = tierOf(stack);
        if (tier == null) {
            return null;
        }
        // An unrecognised tier yields null, the same result as a weapon with no element.
        return switch (tier) {
            case "ashfang", "ashfang_light" -> new Attunement(Element.FIRE, 16);
            case "ashfang_plus" -> new Attunement(Element.FIRE, 24);
            case "skarn" -> new Attunement(Element.THUNDER, 22);
            case "vorrath" -> new Attunement(Element.DRAGON, 24);
            case "maegroth" -> new Attunement(Element.ICE, 26);
            default -> null;
        };
    }

    /** The tree tier of a hunter weapon stack, or {@code null} for anything else. */
    @Nullable
    private static String tierOf(ItemStack stack) {
        // Only these seven weapon classes have a tier. Any other item, including an empty hand,
        // yields null.
        return switch (stack.getItem()) {
            case LongSwordItem w -> w.getTierKey();
            case GreatSwordItem w -> w.getTierKey();
            case InsectGlaiveItem w -> w.getTierKey();
            case HunterBowItem w -> w.getTierKey();
            case BowgunItem w -> w.getTierKey();
            case DualBladesItem w -> w.getTierKey();
            case HuntingHornItem w -> w.getTierKey();
            default -> null;
        };
    }

    // ── monster resistances ────────────────────────────────────────────────

    /**
     * Multiplier applied to an element's bonus against {@code target}. Known
     * bosses use their own chart; anything else takes 0.2× fire when it is
     * fire-immune and 1× otherwise.
     */
    public static float multiplier(LivingEntity target, Element element) {
        // index: FIRE, THUNDER, ICE, DRAGON
        float[] chart = switch (target) {
            // Values follow Element ordinal order. A 0.0 entry cancels only the elemental bonus;
            // base damage still applies.
            case AshfangEntity ignored -> new float[]{0.0f, 1.0f, 1.6f, 1.2f};
            case SkarnEntity ignored -> new float[]{1.2f, 0.0f, 1.3f, 1.1f};
            case VorrathEntity ignored -> new float[]{1.5f, 1.2f, 1.0f, 0.25f};
            case MaegrothEntity ignored -> new float[]{1.3f, 1.4f, 0.2f, 0.8f};
            case KharzulEntity ignored -> new float[]{1.1f, 1.0f, 1.5f, 0.3f};
            default -> null;
        };
        return chart != null
                ? chart[element.ordinal()]
                // fallback for everything without a chart
                : (element == Element.FIRE && target.fireImmune() ? 0.2f : 1.0f);
    }

    /** {@code base} boosted by {@code power}, scaled by this monster's resistance. */
    public static float boost(Element element, int power, LivingEntity target, float base) {
        // Power 24 dragon against Vorrath adds 24 × 0.1 × 0.25 = 0.6.
        return base + power * PER_POWER * multiplier(target, element);
    }

    /** Sparks of {@code element} in the hit effect as it lands on {@code target}. */
    public static void spark(ServerLevel level, Element element, LivingEntity target) {
        float mult = multiplier(target, element);
        // A cutoff of 0.05 rather than 0 still catches the 0.0 chart entries despite float
        // rounding.
        if (mult <= 0.05f) {
            return; // an immune matchup leaves no mark
        }
        Vec3 hit = target.getBoundingBox().getCenter();
        // A multiplier of at least 1.3 counts as a weak spot. Ashfang's 1.6 against ice gives 12
        // sparks and the chime.
        int count = mult >= 1.3f ? 12 : 5; // a weak spot is louder
        level.sendParticles(element.particle(), hit.x, hit.y, hit.z, count, 0.35, 0.35, 0.35, 0.04);
        if (mult >= 1.3f) {
            level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.7F, 1.4F);
        }
    }

    /**
     * The weapon-strike damage for {@code player}'s swing landing on
     * {@code target}: the sigil {@linkplain Loadout loadout} scales the hit and may
     * roll a 1.25× crit, then the weapon's element bonus is added by the matchup
     * (Rime Edge raises ice power by 1.4×). A Hunting Horn blessing adds a thunder
     * bonus to weapons that are not thunder-attuned.
     */
    public static float boost(ServerPlayer player, LivingEntity target, float base) {
        Attunement attune = attunement(player.getMainHandItem());
        Loadout loadout = Loadout.of(player);
        // The sigil scaling and the 1.25× crit apply before the element is added, so a crit never
        // multiplies the elemental bonus.
        float damage = loadout.attack(base); // sigil attack bonus first
        if (loadout.rollCrit(player.getRandom())) {
            damage *= Loadout.CRIT_MULT;
            critMark(player.serverLevel(), target);
        }
        if (attune == null) {
            // Weapons without an element still get a blessing bonus. It is thunder power 18,
            // passed through the loadout, so unchanged it adds 1.8 × the thunder multiplier.
            return HuntingHornCombat.isBlessed(player)
                    ? damage + loadout.elementPower(BLESSING_POWER, Element.THUNDER) * PER_POWER * multiplier(target, Element.THUNDER)
                    : damage;
        }
        int power = loadout.elementPower(attune.power(), attune.element());
        if (attune.element() == Element.ICE && HunterSkills.hasRimeEdge(player)) {
            // Rounded to an int: ice power 26 becomes 36.4, which rounds to 36.
            power = Math.round(power * HunterSkills.RIME_EDGE_POWER); // Rime Edge boosts ice power
        }
        damage += power * PER_POWER * multiplier(target, attune.element());
        // a horn blessing adds a flat thunder bonus on non-thunder weapons
        if (attune.element() != Element.THUNDER && HuntingHornCombat.isBlessed(player)) {
            // Maegroth's thunder multiplier of 1.4 makes this 1.512. Thunder-attuned weapons get
            // nothing here.
            damage += 1.08F * multiplier(target, Element.THUNDER);
        }
        return damage;
    }

    /** The sigil-earned critical hit, telegraphed with crit particles and sound. */
    private static void critMark(ServerLevel level, LivingEntity target) {
        Vec3 hit = target.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.CRIT, hit.x, hit.y, hit.z, 10, 0.4, 0.4, 0.4, 0.15);
        level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /** The element spark for the element of {@code player}'s held weapon. */
    public static void spark(ServerLevel level, ServerPlayer player, LivingEntity target) {
        Attunement attune = attunement(player.getMainHandItem());
        if (attune == null) {
            return;
        }
        float mult = multiplier(target, attune.element());
        if (mult <= 0.05f) {
            return;
        }

        Vec3 hit = target.getBoundingBox().getCenter();
        int count = mult >= 1.3f ? 12 : 5;
        level.sendParticles(attune.element().particle(), hit.x, hit.y, hit.z,
                count, 0.35, 0.35, 0.35, 0.04);
        if (mult >= 1.3f) {
            level.playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.7F, 1.4F);
        }
    }

    /** True when the monster resists this player's element. */
    public static boolean isResisted(ServerPlayer player, LivingEntity target) {
        Attunement attune = attunement(player.getMainHandItem());
        // Resisted means a multiplier below 0.5: dragon against Vorrath (0.25) is resisted,
        // against Maegroth (0.8) it is not. A weapon with no element is never resisted.
        return attune != null && multiplier(target, attune.element()) < 0.5f;
    }
}

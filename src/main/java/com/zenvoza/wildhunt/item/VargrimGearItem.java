package com.zenvoza.wildhunt.item;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A piece of Vargrim riding gear, worn in one of the gear slots and carrying
 * a set of {@link Effects}.
 *
 * <h2>Slots</h2>
 * <ul>
 *   <li>{@link Slot#SADDLE}</li>
 *   <li>{@link Slot#COLLAR}</li>
 *   <li>{@link Slot#CHARM}</li>
 * </ul>
 */
public class VargrimGearItem extends Item {

    /** Where the piece is worn. */
    public enum Slot {
        SADDLE,
        COLLAR,
        CHARM;

        /** Translation-key fragment ({@code gear.wildhunt.slot.<key>}). */
        public String key() { return name().toLowerCase(Locale.ROOT); }
    }

    /**
     * The gear effects. Neutral values ({@link #NONE}) mean "no effect" and are
     * left out of the tooltip.
     *
     * @param rideSpeed     ride speed multiplier ({@code 1.0} = unchanged)
     * @param jump          jump multiplier ({@code 1.0} = unchanged)
     * @param health        flat health bonus
     * @param knockback     knockback fraction (shown as a percentage)
     * @param attack        flat attack bonus
     * @param regenEvery    regeneration interval (0 = none)
     * @param rest          rest multiplier ({@code 1.0} = normal)
     */
    public record Effects(float rideSpeed, float jump, float health, float knockback,
                          float attack, int regenEvery, float rest) {
        /**
         * Every field is at its neutral value, so gear using NONE shows only the slot and
         * description lines.
         */
        public static final Effects NONE = new Effects(1f, 1f, 0f, 0f, 0f, 0, 1f);
    }

    private final Slot slot;
    private final String model;
    private final boolean glow;
    private final Effects effects;

    public VargrimGearItem(Slot slot, String model, boolean glow, Effects effects, Item.Properties properties) {
        // Forced to one per stack, whatever stack size the caller's properties asked for.
        super(properties.stacksTo(1));
        this.slot = slot;
        this.model = model;
        this.glow = glow;
        this.effects = effects;
    }

    public Slot slot() { return slot; }
    public Effects effects() { return effects; }
    public boolean glow() { return glow; }

    /** The 3D shape worn on Vargrim, e.g. {@code geo/entity/<model>.geo.json}. */
    public ResourceLocation modelPath() {
        // For a model named "x" this gives wildhunt:geo/entity/x.geo.json. The texture paths below
        // share the same name.
        return ResourceLocation.fromNamespaceAndPath("wildhunt", "geo/entity/" + model + ".geo.json");
    }

    /** Base texture. */
    public ResourceLocation texturePath() {
        return ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/" + model + ".png");
    }

    /** Glow mask texture. */
    public ResourceLocation glowPath() {
        return ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/" + model + "_glowmask.png");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("gear.wildhunt.slot." + slot.key()).withStyle(ChatFormatting.GOLD));
        // Derived from the item's description id plus ".desc", so every gear item needs that extra
        // lang entry.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));

        Effects e = effects;
        // The comparison is exact, so only exactly 1.0 counts as neutral. Multipliers show as a
        // signed percent change: 1.15 shows 15 and 0.9 shows -10.
        if (e.rideSpeed() != 1f) tooltip.add(line("gear.wildhunt.ride_speed", Math.round((e.rideSpeed() - 1f) * 100)));
        if (e.jump() != 1f)      tooltip.add(line("gear.wildhunt.jump",       Math.round((e.jump() - 1f) * 100)));
        // Flat bonuses are rounded to whole numbers, e.g. 2.5 shows 3.
        if (e.health() != 0f)    tooltip.add(line("gear.wildhunt.health",     Math.round(e.health())));
        // A fraction shown as a percent, e.g. 0.25 shows 25.
        if (e.knockback() != 0f) tooltip.add(line("gear.wildhunt.knockback",  Math.round(e.knockback() * 100)));
        if (e.attack() != 0f)    tooltip.add(line("gear.wildhunt.attack",     Math.round(e.attack())));
        // Shown as the raw interval. Zero or a negative value means no regen line.
        if (e.regenEvery() > 0)  tooltip.add(line("gear.wildhunt.regen",      e.regenEvery()));
        // Inverted, so a lower multiplier shows a positive number: 0.75 shows 25 and 1.2 shows
        // -20.
        if (e.rest() != 1f)      tooltip.add(line("gear.wildhunt.rest",       Math.round((1f - e.rest()) * 100)));
    }

    private static net.minecraft.network.chat.Component line(String key, int value) {
        return net.minecraft.network.chat.Component.translatable(key, value)
                .withStyle(ChatFormatting.AQUA);
    }
}

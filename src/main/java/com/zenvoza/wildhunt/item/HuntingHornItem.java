/*
 * Horn item that stores base damage, tier key and model name, and renders through GeckoLib from
 * the model name with a lazily built GeoWeaponRenderer. Its tooltip goes beyond the other weapons.
 * After the tier, damage and four help lines, it adds a blank line and lists every HornSong
 * constant in declaration order. Each song's notes are drawn as coloured symbols before the song's
 * translated name. No animation controllers are registered.
 */
package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.client.renderer.GeoWeaponRenderer;
import com.zenvoza.wildhunt.combat.HornSong;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Hunting Horn — melee weapon family. Holds the tier's base damage, tier key and
 * model name; the tooltip lists every HornSong with its note sequence.
 */
public class HuntingHornItem extends Item implements GeoItem {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private final float baseDamage;
    private final String tierKey;
    private final String modelName;

    public HuntingHornItem(Properties properties, float baseDamage, String tierKey, String modelName) {
        super(properties);
        this.baseDamage = baseDamage;
        this.tierKey = tierKey;
        this.modelName = modelName;
    }

    public float getBaseDamage() {
        return baseDamage;
    }

    public String getTierKey() {
        return tierKey;
    }

    public String getModelName() {
        return modelName;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // The tier line's key is the tier key appended to a fixed prefix, shown in gold.
        tooltip.add(Component.translatable("item.wildhunt.hunting_horn.tier." + tierKey)
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        // Base damage is shown with one decimal, so 14 becomes "14.0".
        tooltip.add(Component.translatable("item.wildhunt.hunting_horn.damage",
                        String.format("%.1f", baseDamage))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.wildhunt.hunting_horn.help1")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.hunting_horn.help2")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.hunting_horn.help3")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.hunting_horn.help4")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        // Song list: each song's coloured notes followed by its name.
        tooltip.add(Component.empty());
        tooltip.add(Component.translatable("item.wildhunt.hunting_horn.songs")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        // Iterates HornSong.values(), so adding a song constant adds a tooltip line with no change
        // here.
        for (com.zenvoza.wildhunt.combat.HornSong song
                : com.zenvoza.wildhunt.combat.HornSong.values()) {
            net.minecraft.network.chat.MutableComponent notes = Component.empty();
            for (com.zenvoza.wildhunt.combat.HornSong.HornNote n : song.sequence()) {
                // Each pass replaces notes with a copy that has one more "♪" appended, styled in
                // that note's colour. A song of three notes builds "♪♪♪".
                notes = notes.copy().append(Component.literal("♪")
                        .withStyle(n.colour()));
            }
            // Line layout: a two-space indent, the notes, a space, then the song's translated name
            // in the song's own colour. The notes keep their own colours because each was styled
            // separately.
            tooltip.add(Component.literal("  ").append(notes).append(Component.literal(" "))
                    .append(Component.translatable(song.translationKey())
                            .withStyle(song.colour())));
        }
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoWeaponRenderer<HuntingHornItem> renderer;

            @Override
            public @Nullable BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (renderer == null) {
                    // Created on first request and reused; only the model name selects what is
                    // drawn.
                    renderer = new GeoWeaponRenderer<>(modelName);
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // no animation controllers
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Cache built at construction with this item; GeckoLib reads it through this getter.
        return geoCache;
    }
}

/*
 * Bow item that only carries data and presentation. The constructor stores base damage, tier key
 * and model name, and the getters expose them. The tooltip turns them into translated lines, and
 * GeckoLib draws the item from the model name through the shared GeoWeaponRenderer type. The class
 * itself overrides no use behaviour and adds no attribute modifiers or animation controllers.
 */
package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.client.renderer.GeoWeaponRenderer;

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
 * Hunter's Bow — weapon family. Holds the tier's base damage, tier key and
 * model name; rendered through GeckoLib.
 */
public class HunterBowItem extends Item implements GeoItem {

    /**
     * Instance cache tied to this item, returned unchanged from getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private final float baseDamage;
    private final String tierKey;
    private final String modelName;

    public HunterBowItem(Properties properties, float baseDamage, String tierKey, String modelName) {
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
        // The tier line's key is built by suffixing the tier key, so each tier needs its own
        // translation entry under item.wildhunt.bow.tier.
        tooltip.add(Component.translatable("item.wildhunt.bow.tier." + tierKey)
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        // Base damage is formatted to one decimal: 9.5 stays "9.5" and 9 becomes "9.0".
        tooltip.add(Component.translatable("item.wildhunt.bow.damage",
                        String.format("%.1f", baseDamage))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        // Four fixed help lines follow, the same for every tier, all dark gray.
        tooltip.add(Component.translatable("item.wildhunt.bow.help1")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.bow.help2")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.bow.help3")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.bow.help4")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoWeaponRenderer<HunterBowItem> renderer;

            @Override
            public @Nullable BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (renderer == null) {
                    // The renderer receives only the model name, with no tier or fire flag, unlike
                    // the bowgun and great sword. It is built once, on first request.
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
        return geoCache;
    }
}

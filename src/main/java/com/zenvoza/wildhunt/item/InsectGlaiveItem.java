/*
 * Holds one Insect Glaive tier as a GeckoLib-animated item whose base damage, tier key and model
 * name are fixed when it is constructed. The getters and the tooltip read those values: tooltip
 * keys are built from the tier key, and damage is shown to one decimal. The renderer provider
 * builds its GeoWeaponRenderer from the model name the first time it is asked for one. No
 * animation controllers are registered, so the instance cache is the only GeckoLib state the item
 * keeps.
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
 * Insect Glaive tiers. Each tier carries its base damage, a tier key and a
 * model name; the "vorrath" tier drains.
 */
public class InsectGlaiveItem extends Item implements GeoItem {

    /**
     * A cache is made once for each item instance, passing this item, and
     * getAnimatableInstanceCache hands back that same object.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private final float baseDamage;
    private final String tierKey;
    private final String modelName;

    public InsectGlaiveItem(Item.Properties properties, float baseDamage, String tierKey, String modelName) {
        super(properties);
        this.baseDamage = baseDamage;
        this.tierKey = tierKey;
        this.modelName = modelName;
    }

    public float getBaseDamage() { return baseDamage; }
    public String getTierKey() { return tierKey; }
    public String getModelName() { return modelName; }
    /**
     * This is a case-sensitive prefix test, so "vorrath" and "vorrath_anything" both drain and
     * "Vorrath" does not; tierKey must not be null or the call throws NullPointerException.
     */
    public boolean isDrain() { return tierKey.startsWith("vorrath"); }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The tier key is appended as it stands, so tierKey "vorrath" looks up
        // "item.wildhunt.insect_glaive.tier.vorrath".
        tooltip.add(Component.translatable("item.wildhunt.insect_glaive.tier." + tierKey).withStyle(ChatFormatting.GOLD));
        // Damage is formatted with the default locale to one decimal, so 12f is passed as "12.0".
        tooltip.add(Component.translatable("item.wildhunt.insect_glaive.damage",
                String.format("%.1f", baseDamage)).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.wildhunt.insect_glaive.help1").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.insect_glaive.help2").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoWeaponRenderer<InsectGlaiveItem> renderer;
            @Nullable @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The renderer is created on the first request and then reused for every later
                // one.
                if (this.renderer == null) this.renderer = new GeoWeaponRenderer<>(modelName);
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }
}

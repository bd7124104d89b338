/*
 * Holds one Long Sword tier as a GeckoLib-animated item, with its base damage, tier key, model
 * name and geometry name fixed at construction. The two tier tests are prefix checks on the tier
 * key. The tooltip turns the tier key and the damage into translated lines and adds five fixed
 * help lines. The renderer provider builds a GeoWeaponRenderer once, using the geometry name
 * rather than the model name, so a tier can reuse another tier's geometry while keeping its own
 * model name.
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
 * Long Sword tiers. Each tier carries its base damage, a tier key and a model
 * name; the "ashfang" tier is fiery and the "vorrath" tier drains.
 */
public class LongSwordItem extends Item implements GeoItem {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private final float baseDamage;
    private final String tierKey;
    private final String modelName;
    /**
     * This is the name handed to the renderer. The four-argument constructor sets it equal to
     * modelName, and only the five-argument one lets it differ.
     */
    private final String geoName;

    public LongSwordItem(Item.Properties properties, float baseDamage, String tierKey, String modelName) {
        // This delegates with modelName passed twice, so geoName equals modelName.
        this(properties, baseDamage, tierKey, modelName, modelName);
    }

    public LongSwordItem(Item.Properties properties, float baseDamage, String tierKey, String modelName, String geoName) {
        super(properties);
        this.baseDamage = baseDamage;
        this.tierKey = tierKey;
        this.modelName = modelName;
        this.geoName = geoName;
    }

    public float getBaseDamage() { return baseDamage; }
    public String getTierKey() { return tierKey; }
    public String getModelName() { return modelName; }
    /**
     * Case-sensitive prefix test: "ashfang" and "ashfang_x" both match. A null tierKey would throw
     * NullPointerException.
     */
    public boolean isFiery() { return tierKey.startsWith("ashfang"); }
    /**
     * Uses the same prefix rule as isFiery. One key cannot match both tests, because no string
     * starts with both "ashfang" and "vorrath".
     */
    public boolean drains() { return tierKey.startsWith("vorrath"); }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // For tierKey "ashfang", this looks up "item.wildhunt.long_sword.tier.ashfang".
        tooltip.add(Component.translatable("item.wildhunt.long_sword.tier." + tierKey).withStyle(ChatFormatting.GOLD));
        // Damage is formatted with the default locale to one decimal, so 9.5f shows as "9.5".
        tooltip.add(Component.translatable("item.wildhunt.long_sword.damage",
                String.format("%.1f", baseDamage)).withStyle(ChatFormatting.GRAY));
        // The five help lines always appear, whatever the tier.
        tooltip.add(Component.translatable("item.wildhunt.long_sword.help1").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.long_sword.help2").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.long_sword.help3").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.long_sword.help4").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.wildhunt.long_sword.help5").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoWeaponRenderer<LongSwordItem> renderer;
            @Nullable @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on the first request and then reused. It is built from geoName, which
                // equals modelName unless the five-argument constructor was used.
                if (this.renderer == null) this.renderer = new GeoWeaponRenderer<>(geoName);
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }
}

/*
 * Great sword item rendered through GeckoLib. It keeps everything the parent gives (movement
 * penalty, tooltip, tier flags) and adds a model name and a geo name, the second defaulting to the
 * first. On the client the provider builds one GreatSwordGeoRenderer from both names plus the
 * inherited isFiery result. No animation controllers are registered.
 */
package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.client.renderer.GreatSwordGeoRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Great Sword — GeckoLib renderer variant. Same behaviour as GreatSwordItem,
 * rendered from a GeckoLib model.
 */
public class GeoGreatSwordItem extends GreatSwordItem implements GeoItem {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private final String modelName;
    private final String geoName;

    public GeoGreatSwordItem(Properties properties, float baseDamage, String tierKey,
                             String modelName) {
        // Reuses the model name as the geo name, for tiers whose model file shares it.
        this(properties, baseDamage, tierKey, modelName, modelName);
    }

    /** Separate geo name for tiers that use their own model file. */
    public GeoGreatSwordItem(Properties properties, float baseDamage, String tierKey,
                             String modelName, String geoName) {
        super(properties, baseDamage, tierKey);
        this.modelName = modelName;
        this.geoName = geoName;
    }

    public String getModelName() {
        return modelName;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GreatSwordGeoRenderer renderer;

            @Override
            public @Nullable BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (renderer == null) {
                    // Created lazily, once per provider. isFiery comes from the parent's tier-key
                    // prefix check.
                    renderer = new GreatSwordGeoRenderer(modelName, geoName, isFiery());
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
        // The same cache created with this item at construction; GeckoLib expects one stable cache
        // per animatable.
        return geoCache;
    }
}

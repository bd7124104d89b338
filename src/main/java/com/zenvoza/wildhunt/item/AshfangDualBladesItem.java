/*
 * Extends the dual blades with GeckoLib rendering. The constructors fill in the default name
 * "dual_blades_ashfang" for whichever of texture and model is not given. On the client,
 * createGeoRenderer hands over a provider that builds one AshfangBladesRenderer from those two
 * names on first use. No animation controllers are registered, so the cache returned to GeckoLib
 * only holds per-instance state for a static model.
 */
package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.client.renderer.AshfangBladesRenderer;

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
 * Ashfang Dual Blades: a DualBladesItem rendered through GeckoLib with its own
 * model and texture.
 */
public class AshfangDualBladesItem extends DualBladesItem implements GeoItem {

    /**
     * Created with this item as the animatable. GeckoLib reads it back through
     * getAnimatableInstanceCache, so it must stay the same instance for the item's lifetime.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private final String textureName;
    private final String modelName;

    public AshfangDualBladesItem(Properties properties, float baseDamage, String tierKey) {
        // Texture and model both fall back to the same default name.
        this(properties, baseDamage, tierKey, "dual_blades_ashfang");
    }

    /** Custom texture on the default ashfang dual blades model. */
    public AshfangDualBladesItem(Properties properties, float baseDamage, String tierKey,
                                 String textureName) {
        // Only the texture changes here; the model stays the default.
        this(properties, baseDamage, tierKey, textureName, "dual_blades_ashfang");
    }

    /** Custom texture and custom model. */
    public AshfangDualBladesItem(Properties properties, float baseDamage, String tierKey,
                                 String textureName, String modelName) {
        super(properties, baseDamage, tierKey);
        this.textureName = textureName;
        this.modelName = modelName;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private AshfangBladesRenderer renderer;

            @Override
            public @Nullable BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (renderer == null) {
                    // Built lazily on the first render request and then reused, so each provider
                    // creates one renderer, and only where rendering is asked for. It reads the
                    // names set in the constructor.
                    renderer = new AshfangBladesRenderer(modelName, textureName);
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

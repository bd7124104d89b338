/*
 * Base class for the monster armor pieces: each is a vanilla ArmorItem made from a material
 * holder, and GeckoLib draws it with a renderer that the subclass supplies. GeckoLib asks
 * createGeoRenderer for a provider. That provider calls newRenderer on its first
 * getGeoArmorRenderer call and reuses the result after that. The item keeps one animatable cache,
 * created with the item and handed out unchanged by getAnimatableInstanceCache.
 */
package com.zenvoza.wildhunt.armor;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A piece of one of the monster armor sets: an ArmorItem of its set's material, worn as the set's
 * GeckoLib model. The renderer is built on the client, on first request.
 */
public abstract class GeoArmorItem extends ArmorItem implements GeoItem {
    /**
     * The cache belongs to the item itself, so every stack of this item shares it.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    protected GeoArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }

    /** The set's worn-geo renderer. */
    protected abstract GeoArmorRenderer<?> newRenderer();

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoArmorRenderer<?> renderer;

            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T livingEntity, ItemStack itemStack,
                                                                               @Nullable EquipmentSlot equipmentSlot, @Nullable HumanoidModel<T> original) {
                // Built lazily, so the client renderer exists only once a draw is requested. The
                // wearer, slot and original model arguments are ignored, so one renderer serves
                // every slot and wearer.
                if (renderer == null) renderer = newRenderer();
                return renderer;
            }
        });
    }

    /** The armor is not animated. */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}

/*
 * Generic item renderer for geo weapons. GeckoLib's defaulted item model derives its model,
 * texture and animation paths from the given name in the wildhunt namespace, and an auto-glowing
 * layer is added on top.
 */
package com.zenvoza.wildhunt.client.renderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class GeoWeaponRenderer<T extends Item & GeoAnimatable> extends GeoItemRenderer<T> {
    public GeoWeaponRenderer(String name) {
        super(new DefaultedItemGeoModel<T>(ResourceLocation.fromNamespaceAndPath("wildhunt", name)));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}

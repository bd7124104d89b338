/*
 * Draws Kharzul armor as a worn GeckoLib model, whose files GeckoLib's defaulted item model finds
 * from the armor/kharzul path in the wildhunt namespace, and adds an auto-glowing layer.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.armor.KharzulArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Worn-geo renderer for Kharzul armor. */
public class KharzulArmorRenderer extends GeoArmorRenderer<KharzulArmorItem> {

    public KharzulArmorRenderer() {
        super(new DefaultedItemGeoModel(ResourceLocation.fromNamespaceAndPath("wildhunt", "armor/kharzul")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}

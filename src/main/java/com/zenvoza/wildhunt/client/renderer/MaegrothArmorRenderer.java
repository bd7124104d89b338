/*
 * Draws Maegroth armor as a worn GeckoLib model, whose model, texture and animation paths
 * GeckoLib's defaulted item model derives from armor/maegroth in the wildhunt namespace, and adds
 * an auto-glowing layer.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.armor.MaegrothArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Worn-geo renderer for Maegroth armor. */
public class MaegrothArmorRenderer extends GeoArmorRenderer<MaegrothArmorItem> {

    public MaegrothArmorRenderer() {
        super(new DefaultedItemGeoModel(ResourceLocation.fromNamespaceAndPath("wildhunt", "armor/maegroth")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}

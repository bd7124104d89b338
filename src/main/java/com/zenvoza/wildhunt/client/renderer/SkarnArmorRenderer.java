/*
 * Draws the Skarn armor pieces with GeckoLib, taking model, texture and animation paths from the
 * single wildhunt:armor/skarn id and adding a glowmask layer drawn at full brightness.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.armor.SkarnArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class SkarnArmorRenderer extends GeoArmorRenderer<SkarnArmorItem> {
    public SkarnArmorRenderer() {
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "armor/skarn")));
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}

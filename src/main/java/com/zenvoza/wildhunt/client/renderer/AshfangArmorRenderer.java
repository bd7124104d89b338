/*
 * Draws the Ash-Fang armor as a GeckoLib worn model built from its own geo model, with an
 * auto-glowing layer added on top of the base pass.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.armor.AshfangArmorItem;
import com.zenvoza.wildhunt.client.geo.AshfangArmorGeoModel;

import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Worn-geo renderer for the Ash-Fang armor set. */
public class AshfangArmorRenderer extends GeoArmorRenderer<AshfangArmorItem> {

    public AshfangArmorRenderer() {
        super(new AshfangArmorGeoModel());
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}

/*
 * Builds a great sword item renderer from a model name and a geo name. The glowing layer is added
 * only when glows is true, so non-emissive swords skip that pass.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.GreatSwordGeoModel;
import com.zenvoza.wildhunt.item.GeoGreatSwordItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renderer for the rigged great swords.
 */
public class GreatSwordGeoRenderer extends GeoItemRenderer<GeoGreatSwordItem> {

    public GreatSwordGeoRenderer(String modelName, String geoName, boolean glows) {
        super(new GreatSwordGeoModel(modelName, geoName));
        if (glows) {
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
        }
    }
}

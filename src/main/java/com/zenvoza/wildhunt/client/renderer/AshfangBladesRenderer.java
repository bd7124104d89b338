/*
 * Renders the Ash-Fang dual blades through a geo model picked by model name and texture name, with
 * an auto-glowing layer.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.AshfangBladesGeoModel;
import com.zenvoza.wildhunt.item.AshfangDualBladesItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Item renderer for the Ash-Fang blades with a selectable texture. */
public class AshfangBladesRenderer extends GeoItemRenderer<AshfangDualBladesItem> {

    public AshfangBladesRenderer(String textureName) {
        // The one-argument form fixes the model to dual_blades_ashfang, so only the texture
        // varies.
        this("dual_blades_ashfang", textureName);
    }

    public AshfangBladesRenderer(String modelName, String textureName) {
        super(new AshfangBladesGeoModel(modelName, textureName));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}

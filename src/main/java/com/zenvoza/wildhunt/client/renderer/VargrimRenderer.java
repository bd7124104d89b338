/*
 * Draws the Vargrim companion with GeckoLib at default scale and a 0.7-block shadow, adding a
 * glowmask pass and then the companion gear layer over the model.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.VargrimGeoModel;
import com.zenvoza.wildhunt.entity.companion.VargrimEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class VargrimRenderer extends GeoEntityRenderer<VargrimEntity> {

    public VargrimRenderer(EntityRendererProvider.Context context) {
        super(context, new VargrimGeoModel());
        this.shadowRadius = 0.7f;
        // Layers run in the order they are added, so the gear layer draws after the glow pass.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Companion gear layer.
        this.addRenderLayer(new CompanionGearLayer(this));
    }
}

/*
 * Draws the Vorrath boss with GeckoLib, shrunk to 0.8 of model size with a 2.6-block shadow and a
 * full-brightness glowmask layer; the overrides tie its red flash to hurtTime and keep it from
 * tipping over when it dies.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.VorrathGeoModel;
import com.zenvoza.wildhunt.entity.boss.vorrath.VorrathEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class VorrathRenderer extends GeoEntityRenderer<VorrathEntity> {

    public VorrathRenderer(EntityRendererProvider.Context context) {
        super(context, new VorrathGeoModel());
        this.shadowRadius = 2.6f;
        this.withScale(0.8f);
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public int getPackedOverlay(VorrathEntity animatable, float u, float partialTick) {
        // Red overlay only while hurtTime is above zero.
        return OverlayTexture.pack(OverlayTexture.u(u), OverlayTexture.v(animatable.hurtTime > 0));
    }

    @Override
    public float getDeathMaxRotation(VorrathEntity animatable) {
        // Zero means no sideways roll during the death animation.
        return 0f;
    }
}

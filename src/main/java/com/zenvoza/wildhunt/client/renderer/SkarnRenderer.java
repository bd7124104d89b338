/*
 * Draws the Skarn boss with GeckoLib at 1.1 times model scale and a 2-block shadow, plus a
 * full-brightness glowmask layer; the overrides set its damage flash and stop the death tip-over.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.SkarnGeoModel;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class SkarnRenderer extends GeoEntityRenderer<SkarnEntity> {

    public SkarnRenderer(EntityRendererProvider.Context context) {
        super(context, new SkarnGeoModel());
        this.shadowRadius = 2.0f;
        this.withScale(1.1f);
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public int getPackedOverlay(SkarnEntity animatable, float u, float partialTick) {
        // The tint is chosen from hurtTime alone: red while it is above zero, normal otherwise.
        return OverlayTexture.pack(OverlayTexture.u(u), OverlayTexture.v(animatable.hurtTime > 0));
    }

    @Override
    public float getDeathMaxRotation(SkarnEntity animatable) {
        // A maximum death rotation of zero leaves the dying body unrotated.
        return 0f;
    }
}

/*
 * Draws the Maegroth boss with GeckoLib at 1.25 times model scale and a 5.5-block shadow, with a
 * layer that draws its glowmask at full brightness; the two overrides set its damage flash and
 * death pose.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.MaegrothGeoModel;
import com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class MaegrothRenderer extends GeoEntityRenderer<MaegrothEntity> {

    public MaegrothRenderer(EntityRendererProvider.Context context) {
        super(context, new MaegrothGeoModel());
        this.shadowRadius = 5.5f;
        this.withScale(1.25f);
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public int getPackedOverlay(MaegrothEntity animatable, float u, float partialTick) {
        // The red hurt tint depends only on hurtTime, so it shows just while that timer is above
        // zero.
        return OverlayTexture.pack(OverlayTexture.u(u), OverlayTexture.v(animatable.hurtTime > 0));
    }

    @Override
    public float getDeathMaxRotation(MaegrothEntity animatable) {
        // Zero keeps the body upright while it dies instead of rolling onto its side.
        return 0f;
    }
}

/*
 * Renders the Kharzul boss with its GeckoLib model at 0.85 scale, a 2.2 shadow and an auto-glowing
 * layer. It also sets its own hurt overlay and death rotation.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.KharzulGeoModel;
import com.zenvoza.wildhunt.entity.boss.kharzul.KharzulEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class KharzulRenderer extends GeoEntityRenderer<KharzulEntity> {
    public KharzulRenderer(EntityRendererProvider.Context context) {
        super(context, new KharzulGeoModel());
        this.shadowRadius = 2.2F;
        withScale(0.85F);
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public int getPackedOverlay(KharzulEntity animatable, float u, float partialTick) {
        // Keeps the u coordinate passed in and turns on the red hurt tint whenever hurtTime is
        // above zero.
        return OverlayTexture.pack(OverlayTexture.u(u), OverlayTexture.v(animatable.hurtTime > 0));
    }

    @Override
    public float getDeathMaxRotation(KharzulEntity animatable) {
        // Zero means the body does not tip over while the death animation plays.
        return 0.0F;
    }
}

/*
 * Draws the Ashfang boss with its GeckoLib model. It adds a glowing layer and a wide shadow,
 * flashes red when hurt and does not tip over on death.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.AshfangGeoModel;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class AshfangRenderer extends GeoEntityRenderer<AshfangEntity> {

    public AshfangRenderer(EntityRendererProvider.Context context) {
        super(context, new AshfangGeoModel());
        this.shadowRadius = 2.4f;
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public int getPackedOverlay(AshfangEntity animatable, float u, float partialTick) {
        // The v coordinate selects the red hurt overlay while hurtTime is above zero, so the whole
        // model flashes after each hit.
        return OverlayTexture.pack(OverlayTexture.u(u), OverlayTexture.v(animatable.hurtTime > 0));
    }

    @Override
    public float getDeathMaxRotation(AshfangEntity animatable) {
        // Zero keeps the dying body upright instead of rolling it onto its side.
        return 0f;
    }
}

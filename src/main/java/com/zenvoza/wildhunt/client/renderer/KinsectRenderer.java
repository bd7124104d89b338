/*
 * Renders the kinsect projectile with GeckoLib's defaulted entity model at 0.55 scale, a small
 * 0.15 shadow and an auto-glowing layer.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.entity.projectile.KinsectEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class KinsectRenderer extends GeoEntityRenderer<KinsectEntity> {

    public KinsectRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<KinsectEntity>(
                ResourceLocation.fromNamespaceAndPath("wildhunt", "kinsect"), false));
        this.shadowRadius = 0.15F;
        withScale(0.55F);
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}

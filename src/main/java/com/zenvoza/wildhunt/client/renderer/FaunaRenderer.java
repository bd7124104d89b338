/*
 * Draws any fauna entity with a GeckoLib model picked by rig id, and takes the shadow size per
 * instance so one class serves creatures of different sizes.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.client.geo.FaunaGeoModel;
import com.zenvoza.wildhunt.entity.fauna.FaunaEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FaunaRenderer<T extends FaunaEntity> extends GeoEntityRenderer<T> {
    public FaunaRenderer(EntityRendererProvider.Context context, String rigId, float shadowRadius) {
        super(context, new FaunaGeoModel<>(rigId));
        this.shadowRadius = shadowRadius;
    }
}

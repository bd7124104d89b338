/*
 * Draws the Vorrath armor pieces with GeckoLib, deriving model, texture and animation locations
 * from the one wildhunt:armor/vorrath id and adding a glowmask layer lit at full brightness.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.zenvoza.wildhunt.armor.VorrathArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class VorrathArmorRenderer extends GeoArmorRenderer<VorrathArmorItem> {
    public VorrathArmorRenderer() {
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("wildhunt", "armor/vorrath")));
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}

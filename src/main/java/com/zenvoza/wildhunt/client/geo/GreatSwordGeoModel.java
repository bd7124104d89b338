package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.item.GeoGreatSwordItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

/**
 * GeckoLib geo model for the Great Sword. When a variant's model + animation
 * name differs from the model name, both are swapped via
 * {@link #withAltModel(ResourceLocation)} and
 * {@link #withAltAnimations(ResourceLocation)}.
 */
public class GreatSwordGeoModel extends DefaultedItemGeoModel<GeoGreatSwordItem> {

    public GreatSwordGeoModel(String modelName, String geoName) {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", modelName));
        // Model and animations are both switched to geoName; the texture stays on modelName.
        if (!modelName.equals(geoName)) {
            ResourceLocation geo = ResourceLocation.fromNamespaceAndPath("wildhunt", geoName);
            withAltModel(geo);
            withAltAnimations(geo);
        }
    }
}

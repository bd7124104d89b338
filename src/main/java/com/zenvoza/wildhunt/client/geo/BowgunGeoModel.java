package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.item.BowgunItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

/**
 * GeckoLib geo model for the bowgun. Mirrors {@link GreatSwordGeoModel} — same
 * alt-model + alt-animations override for variants whose model+animation
 * paths diverge from the model name.
 */
public class BowgunGeoModel extends DefaultedItemGeoModel<BowgunItem> {

    public BowgunGeoModel(String modelName, String geoName) {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", modelName));
        // With equal names the default model and animations are kept. The texture always comes
        // from modelName.
        if (!modelName.equals(geoName)) {
            ResourceLocation geo = ResourceLocation.fromNamespaceAndPath("wildhunt", geoName);
            withAltModel(geo);
            withAltAnimations(geo);
        }
    }
}

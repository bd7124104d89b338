package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.armor.AshfangArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

/**
 * The Ashfang armor's GeckoLib model. Model, texture and animation all resolve
 * off the single {@code wildhunt:armor/ashfang} id via {@link DefaultedItemGeoModel}.
 */
public class AshfangArmorGeoModel extends DefaultedItemGeoModel<AshfangArmorItem> {

    public AshfangArmorGeoModel() {
        // The model, texture and animation paths are all derived from this one id, so all three
        // assets share the name armor/ashfang.
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "armor/ashfang"));
    }
}

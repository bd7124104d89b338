package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.item.AshfangDualBladesItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

/**
 * GeckoLib geo model for the Ashfang dual blades. Variants can share a model
 * and swap only the texture.
 */
public class AshfangBladesGeoModel extends DefaultedItemGeoModel<AshfangDualBladesItem> {

    /** Uses the shared {@code dual_blades_ashfang} model with the given texture. */
    public AshfangBladesGeoModel(String textureName) {
        // The model name is fixed; only the texture varies between variants.
        this("dual_blades_ashfang", textureName);
    }

    /** Uses {@code modelName} as the resource id and, when it differs,
     *  {@code textureName} as an alternate texture. */
    public AshfangBladesGeoModel(String modelName, String textureName) {
        // The model and animations always resolve from modelName.
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", modelName));
        // Skip withAltTexture when the names match.
        if (!modelName.equals(textureName)) {
            // Only the texture is replaced. Passing equal names keeps the default texture derived
            // from modelName.
            withAltTexture(ResourceLocation.fromNamespaceAndPath("wildhunt", textureName));
        }
    }
}

/*
 * Supplies the GeckoLib model for hunters, using default geometry and animation assets under the
 * hunter path but choosing the texture from each hunter's kind.
 */
package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.npc.HunterNpcEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class HunterGeoModel extends DefaultedEntityGeoModel<HunterNpcEntity> {
    public HunterGeoModel() {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "hunter"), true);
    }

    @Override
    public ResourceLocation getTextureResource(HunterNpcEntity animatable) {
        // For example, a BRANN hunter resolves to textures/entity/hunter_brann.png.
        return ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/hunter_" + animatable.kind().id + ".png");
    }
}

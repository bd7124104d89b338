/*
 * Renders the guild smith NPC and picks a texture from its outfit string, using the default
 * texture when that string is empty. It passes true for the library's head-turning flag.
 */
package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.npc.SmithyEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class SmithyGeoModel extends DefaultedEntityGeoModel<SmithyEntity> {

    public SmithyGeoModel() {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_smith"), true);
    }

    @Override
    public ResourceLocation getTextureResource(SmithyEntity animatable) {
        String outfit = animatable.getOutfit();
        if (outfit.isEmpty()) return super.getTextureResource(animatable);
        // Builds the path textures/entity/guild_smith_<outfit>.png once per outfit and caches it
        // in a static map shared by all smiths.
        return OUTFITS.computeIfAbsent(outfit, o -> ResourceLocation.fromNamespaceAndPath(
                "wildhunt", "textures/entity/guild_smith_" + o + ".png"));
    }

    private static final Map<String, ResourceLocation> OUTFITS = new HashMap<>();
}

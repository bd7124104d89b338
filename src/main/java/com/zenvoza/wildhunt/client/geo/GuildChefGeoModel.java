package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.npc.GuildChefEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/**
 * Guild Chef geo model with a single texture. Head turning is enabled.
 */
public class GuildChefGeoModel extends DefaultedEntityGeoModel<GuildChefEntity> {

    public GuildChefGeoModel() {
        // true enables GeckoLib's head turning. The model, texture and animation come from the
        // guild_chef id.
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_chef"), true);
    }
}

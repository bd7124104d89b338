package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.npc.GuildReceptionistEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

/**
 * Receptionist geo + texture dispatcher. Geometry is single-model. Texture
 * resolves through the receptionist's outfit string: empty → base texture;
 * otherwise {@code textures/entity/guild_receptionist_<outfit>.png}.
 *
 * <p>Per-outfit {@link ResourceLocation}s are memoised in {@link #OUTFITS} so
 * the per-frame {@link #getTextureResource} call doesn't allocate a fresh
 * {@link ResourceLocation} every render.
 *
 * <p>Head turning is enabled.
 */
public class GuildReceptionistGeoModel extends DefaultedEntityGeoModel<GuildReceptionistEntity> {

    public GuildReceptionistGeoModel() {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_receptionist"), true);
    }

    @Override
    public ResourceLocation getTextureResource(GuildReceptionistEntity animatable) {
        String outfit = animatable.getOutfit();
        // An empty outfit uses the base texture from the guild_receptionist id.
        if (outfit.isEmpty()) return super.getTextureResource(animatable);
        // One cached id per distinct outfit, never removed. The outfit becomes part of the path,
        // so it may contain only characters valid in a resource path.
        return OUTFITS.computeIfAbsent(outfit, o -> ResourceLocation.fromNamespaceAndPath(
                "wildhunt", "textures/entity/guild_receptionist_" + o + ".png"));
    }

    /** Per-outfit texture-id cache. Each entry resolves to
     *  {@code textures/entity/guild_receptionist_<outfit>.png}. */
    private static final Map<String, ResourceLocation> OUTFITS = new HashMap<>();
}

/*
 * Draws the guild chef NPC with its GeckoLib model, a held-item layer and a 0.5 shadow. Name
 * handling goes to the NpcNameplate helper: it decides visibility, and it draws the nameplate from
 * the chef's key at a fixed height.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.client.geo.GuildChefGeoModel;
import com.zenvoza.wildhunt.entity.npc.GuildChefEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GuildChefRenderer extends GeoEntityRenderer<GuildChefEntity> {
    /**
     * Passed to NpcNameplate.render as the height of the label.
     */
    private static final double LABEL_HEIGHT = 2.3D;

    public GuildChefRenderer(EntityRendererProvider.Context context) {
        super(context, new GuildChefGeoModel());
        this.shadowRadius = 0.5F;
        addRenderLayer(new NpcItemLayer<>(this));
    }

    @Override
    public boolean shouldShowName(GuildChefEntity entity) {
        return NpcNameplate.visible(entity, entityRenderDispatcher);
    }

    @Override
    protected void renderNameTag(GuildChefEntity entity, Component displayName, PoseStack poseStack,
                                 MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // The displayName argument is not used; the label text is built from the chef's nameplate
        // key.
        NpcNameplate.render(entity, NpcNameplate.text(entity, "npc.wildhunt.chef.nameplate"), LABEL_HEIGHT,
                poseStack, bufferSource, entityRenderDispatcher, getFont());
    }
}

/*
 * Draws the guild receptionist NPC with its GeckoLib model, a held-item layer and a 0.45 shadow.
 * Nameplate visibility and drawing go through NpcNameplate, as for the other guild NPCs.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.client.geo.GuildReceptionistGeoModel;
import com.zenvoza.wildhunt.entity.npc.GuildReceptionistEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GuildReceptionistRenderer extends GeoEntityRenderer<GuildReceptionistEntity> {
    /**
     * Passed to NpcNameplate.render as the height of the label.
     */
    private static final double LABEL_HEIGHT = 2.3D;

    public GuildReceptionistRenderer(EntityRendererProvider.Context context) {
        super(context, new GuildReceptionistGeoModel());
        this.shadowRadius = 0.45F;
        addRenderLayer(new NpcItemLayer<>(this));
    }

    @Override
    public boolean shouldShowName(GuildReceptionistEntity entity) {
        return NpcNameplate.visible(entity, entityRenderDispatcher);
    }

    @Override
    protected void renderNameTag(GuildReceptionistEntity entity, Component displayName, PoseStack poseStack,
                                 MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // The supplied displayName is not used; the text comes from the receptionist's nameplate
        // key, drawn at LABEL_HEIGHT.
        NpcNameplate.render(entity, NpcNameplate.text(entity, "npc.wildhunt.receptionist.nameplate"), LABEL_HEIGHT,
                poseStack, bufferSource, entityRenderDispatcher, getFont());
    }
}

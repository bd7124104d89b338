// Stand-in for Minecraft 1.21.1: EntityRenderer, draws one kind of entity; the base draws its name tag when shown.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int packedLight) {
        if (shouldShowName(entity)) {
            renderNameTag(entity, entity.getDisplayName(), pose, buffers, packedLight, partialTick);
        }
    }

    protected boolean shouldShowName(T entity) {
        // Any custom name shows here; the game shows it only when set visible or when the entity
        // is under the crosshair.
        return entity.hasCustomName();
    }

    // The label hovers half a block above the entity, facing the camera.
    protected void renderNameTag(T entity, Component name, PoseStack pose, MultiBufferSource buffers,
                                 int packedLight, float partialTick) {
        pose.pushPose();
        pose.translate(0.0F, entity.getBbHeight() + 0.5F, 0.0F);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        pose.scale(0.025F, -0.025F, 0.025F);
        // Drawn once, see-through, with no backdrop or distance limit, unlike the game's two-pass
        // tag.
        font.drawInBatch(name, -font.width(name) / 2f, 0, 0x20FFFFFF, false, pose.last().pose(), buffers,
                Font.DisplayMode.SEE_THROUGH, 0, packedLight);
        pose.popPose();
    }

    public Font getFont() {
        return font;
    }
}

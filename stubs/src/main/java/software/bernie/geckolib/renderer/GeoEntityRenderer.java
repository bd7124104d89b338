// Stand-in for GeckoLib 4: entity renderer for GeoAnimatable entities: each frame runs the entity's animation pass (movement, head pose) and the render hooks; draws nothing.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return renderLayers;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoEntityRenderer<T> withScale(float scaleWidth, float scaleHeight) {
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        return this;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight) {
        defaultRender(poseStack, entity, bufferSource, null, null, entityYaw, partialTick, packedLight);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, int colour) {
        poseStack.pushPose();
        float bodyYaw = animatable instanceof LivingEntity living ? living.yBodyRot : animatable.getYRot();
        // Entity size (the scale attribute) only shows: drawn at 1.
        float nativeScale = 1f;
        applyRotations(animatable, poseStack, animatable.tickCount + partialTick, bodyYaw, partialTick, nativeScale);
        poseStack.scale(scaleWidth * nativeScale, scaleHeight * nativeScale, scaleWidth * nativeScale);
        if (!isReRender) {
            AnimationState<T> state = new AnimationState<>(animatable, partialTick, isMoving(animatable));
            state.setData(DataTickets.ENTITY_MODEL_DATA, modelData(animatable));
            this.model.handleAnimations(animatable, animatable.getId(), state);
        }
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
        poseStack.popPose();
    }

    /** Turns the model to the body's yaw and, while dying, tips it over by up to getDeathMaxRotation degrees. */
    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick,
                                  float nativeScale) {
        // GeckoLib also handles shaking, sleeping, spin-attack, fall-flying and upside-down poses
        // here; this stub only turns to the yaw and tilts on death.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - rotationYaw));
        if (animatable instanceof LivingEntity living && living.deathTime > 0) {
            float progress = (float) Math.sqrt((living.deathTime + partialTick - 1f) / 20f * 1.6f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(Math.min(progress, 1f) * getDeathMaxRotation(animatable)));
        }
    }

    public float getDeathMaxRotation(T animatable) {
        return 90f;
    }

    /** Red while hurt or dying (living entities), white flash by u. */
    @Override
    public int getPackedOverlay(T animatable, float u, float partialTick) {
        boolean hurt = animatable instanceof LivingEntity living && (living.hurtTime > 0 || living.deathTime > 0);
        return OverlayTexture.pack(OverlayTexture.u(u), OverlayTexture.v(hurt));
    }

    /** Moving when it covers ground this tick at the pace that starts a walk cycle. */
    protected boolean isMoving(T animatable) {
        return Math.sqrt(animatable.getDeltaMovement().horizontalDistanceSqr()) * 4 > 0.015;
    }

    protected EntityModelData modelData(T animatable) {
        float netHeadYaw = animatable instanceof LivingEntity living ? wrapDegrees(living.yHeadRot - living.yBodyRot) : 0;
        // GeckoLib sets the child flag from LivingEntity.isBaby, which covers any living entity;
        // this stub counts only AgeableMob babies.
        boolean child = animatable instanceof AgeableMob ageable && ageable.isBaby();
        return new EntityModelData(animatable.isPassenger(), child, netHeadYaw, animatable.getXRot());
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360f;
        if (wrapped >= 180f) wrapped -= 360f;
        if (wrapped < -180f) wrapped += 360f;
        return wrapped;
    }
}

/*
 * Builds and animates a block-based four-legged model for the great boar. createBodyLayer defines
 * the mesh on a 128×128 texture: a body box, a head with two tusks attached to it, and four legs
 * that share one cube definition. The constructor looks up the baked parts by the same child
 * names, so the names in both places must match. Each frame, setupAnim poses the head, legs and
 * body from the entity's state, and then renderToBuffer draws the whole part tree from the root.
 */
package com.zenvoza.wildhunt.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zenvoza.wildhunt.entity.GreatBoarEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class GreatBoarModel<T extends GreatBoarEntity> extends EntityModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wildhunt", "great_boar"), "main"
    );

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart legFrontLeft;
    private final ModelPart legFrontRight;
    private final ModelPart legBackLeft;
    private final ModelPart legBackRight;

    public GreatBoarModel(ModelPart root) {
        this.root = root;
        // Each getChild name must match a name added in createBodyLayer. The tusks are not fetched
        // because they are children of head and move with it.
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.legFrontLeft = root.getChild("leg_front_left");
        this.legFrontRight = root.getChild("leg_front_right");
        this.legBackLeft = root.getChild("leg_back_left");
        this.legBackRight = root.getChild("leg_back_right");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.getRoot();

        parts.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-9.0F, -9.0F, -14.0F, 18.0F, 18.0F, 28.0F),
                PartPose.offset(0.0F, 6.0F, 0.0F));

        PartDefinition head = parts.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 46).addBox(-7.0F, -7.0F, -13.0F, 14.0F, 14.0F, 14.0F),
                PartPose.offset(0.0F, 4.0F, -14.0F));
        // The tusks are children of head, so they follow its yRot and xRot, and their offsets are
        // measured from the head's pivot. The -0.45 rad pitch tilts both tusks, and the mirrored
        // ±0.15 rad roll splays them outward.
        head.addOrReplaceChild("tusk_left",
                CubeListBuilder.create().texOffs(60, 46).addBox(0.0F, -8.0F, -2.0F, 2.0F, 8.0F, 2.0F),
                PartPose.offsetAndRotation(5.0F, 4.0F, -11.0F, -0.45F, 0.0F, 0.15F));
        head.addOrReplaceChild("tusk_right",
                CubeListBuilder.create().texOffs(60, 46).addBox(-2.0F, -8.0F, -2.0F, 2.0F, 8.0F, 2.0F),
                PartPose.offsetAndRotation(-5.0F, 4.0F, -11.0F, -0.45F, 0.0F, -0.15F));

        // One builder serves all four legs. Each box hangs 12 units down from its pivot at y 12,
        // so xRot swings the leg about its hip.
        CubeListBuilder leg = CubeListBuilder.create().texOffs(0, 76).addBox(-3.0F, 0.0F, -3.0F, 6.0F, 12.0F, 6.0F);
        parts.addOrReplaceChild("leg_front_left", leg, PartPose.offset(6.0F, 12.0F, -9.0F));
        parts.addOrReplaceChild("leg_front_right", leg, PartPose.offset(-6.0F, 12.0F, -9.0F));
        parts.addOrReplaceChild("leg_back_left", leg, PartPose.offset(6.0F, 12.0F, 9.0F));
        parts.addOrReplaceChild("leg_back_right", leg, PartPose.offset(-6.0F, 12.0F, 9.0F));

        // Every texOffs used above must fall inside this 128×128 texture.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Converts degrees to radians; for example, a yaw of 90° becomes π/2 ≈ 1.571 rad.
        head.yRot = netHeadYaw * (float) (Math.PI / 180.0);
        head.xRot = headPitch * (float) (Math.PI / 180.0);

        final float GAIT_SPEED = 1.3F;
        // Charging raises the frequency from 1.3 to 2.2, so the legs cycle faster over the same
        // limbSwing distance.
        float freq = entity.isCharging() ? 2.2F : GAIT_SPEED;
        float swing = Mth.cos(limbSwing * freq) * 1.3F * limbSwingAmount;
        // Adding π puts this value in opposite phase, so swingOpp = -swing. The diagonal pairs
        // therefore move together. For example, with limbSwingAmount 1 and limbSwing·freq = 0,
        // swing is 1.3 rad and swingOpp is -1.3 rad.
        float swingOpp = Mth.cos(limbSwing * freq + (float) Math.PI) * 1.3F * limbSwingAmount;
        legFrontLeft.xRot = swing;
        legBackRight.xRot = swing;
        legFrontRight.xRot = swingOpp;
        legBackLeft.xRot = swingOpp;

        if (entity.isCharging()) {
            // The charge pitch is added on top of the player-driven headPitch set above, lowering
            // the head by a further 0.35 rad.
            head.xRot += 0.35F;
            body.xRot = 0.12F;
        } else {
            // Resets the charge tilt, because the pose persists on the part between frames.
            body.xRot = 0.0F;
            // The idle bob moves ±0.35 around the rest offset of 6.0 set in createBodyLayer. At
            // 0.09 rad per tick, one cycle lasts about 2π/0.09 ≈ 70 ticks.
            body.y = 6.0F + Mth.cos(ageInTicks * 0.09F) * 0.35F;
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack,
                               VertexConsumer buffer,
                               int packedLight, int packedOverlay, int color) {
        // Rendering the root draws every child, including the tusks nested under the head.
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}

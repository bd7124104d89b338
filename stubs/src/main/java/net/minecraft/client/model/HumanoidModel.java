// Stand-in for Minecraft 1.21.1: HumanoidModel, the biped model (head, hat, body, arms, legs) with a plain walk/look pose.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEG = (float) (Math.PI / 180.0);

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public boolean crouching;

    // The plain biped, baked from createMesh.
    public HumanoidModel() {
        this(LayerDefinition.create(createMesh(CubeDeformation.NONE, 0.0F), 64, 32).bakeRoot());
    }

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static MeshDefinition createMesh(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // This stub's CubeListBuilder drops the boxes and texture offsets, so baking keeps only
        // part names and pivots.
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-4, -8, -4, 8, 8, 8, grow), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0)
                .addBox(-4, -8, -4, 8, 8, 8, grow.extend(0.5F)), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
                .addBox(-4, 0, -2, 8, 12, 4, grow), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
                .addBox(-3, -2, -2, 4, 12, 4, grow), PartPose.offset(-5, 2 + yOffset, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror()
                .addBox(-1, -2, -2, 4, 12, 4, grow), PartPose.offset(5, 2 + yOffset, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
                .addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(-1.9F, 12 + yOffset, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror()
                .addBox(-2, 0, -2, 4, 12, 4, grow), PartPose.offset(1.9F, 12 + yOffset, 0));
        return mesh;
    }

    // Head follows the look; arms and legs swing opposite each other with the walk cycle.
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Minecraft's pose also covers riding, held items, attack swing, swimming and idle arm
        // bobbing; this stub uses only walk, look and crouch, and ignores ageInTicks.
        head.yRot = netHeadYaw * DEG;
        head.xRot = headPitch * DEG;
        body.yRot = 0;
        float phase = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(phase + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(phase) * limbSwingAmount;
        rightArm.yRot = 0;
        leftArm.yRot = 0;
        rightArm.zRot = 0;
        leftArm.zRot = 0;
        rightLeg.xRot = (float) Math.cos(phase) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(phase + Math.PI) * 1.4F * limbSwingAmount;
        rightLeg.yRot = 0;
        leftLeg.yRot = 0;
        // Minecraft reads the crouching field that its renderer sets; this stub takes it from the
        // entity.
        crouching = entity.isCrouching();
        // Minecraft's crouch also lowers the head, body and arms and moves the legs back; here
        // only rotations change.
        if (crouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
        } else {
            body.xRot = 0;
        }
        hat.copyFrom(head);
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (ModelPart part : new ModelPart[] {head, hat, body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.render(pose, buffer, packedLight, packedOverlay, color);
        }
    }

    protected ModelPart getArm(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    public void translateToHand(HumanoidArm arm, PoseStack pose) {
        getArm(arm).translateAndRotate(pose);
    }
}

/*
 * Builds and animates the client-side model for a winged, four-legged boss entity. createBodyLayer
 * defines a part tree and a 256x512 texture layout. In that tree the body carries the neck chain,
 * head and jaw, two-segment wings and three tail segments, while the four legs and their shins
 * hang directly off the root. The constructor looks up the baked parts by those same child names.
 * Each frame, setupAnim resets every part to its defined pose, layers breathing, head tracking,
 * tail sway and gait on top, then applies either an exhausted slump or one attack pose chosen from
 * the entity's attack state. renderToBuffer draws the whole tree from the root.
 */
package com.zenvoza.wildhunt.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AshfangModel<T extends AshfangEntity> extends EntityModel<T> {
    /**
     * Identifies this model's layer as wildhunt:ashfang with layer name "main". The ModelPart
     * given to the constructor must be baked from the definition registered under this key, or the
     * child lookups there will not resolve.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("wildhunt", "ashfang"), "main");

    /**
     * Converts degrees to radians. netHeadYaw and headPitch arrive in degrees while ModelPart
     * rotations are radians, e.g. 30 * DEG ≈ 0.5236.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    /**
     * Top of the tree: setupAnim resets every part through it and renderToBuffer draws everything
     * from it.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart neck1;
    private final ModelPart neck2;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart wingLeft;
    private final ModelPart wingLeftTip;
    private final ModelPart wingRight;
    private final ModelPart wingRightTip;
    private final ModelPart tail1;
    private final ModelPart tail2;
    private final ModelPart tail3;
    private final ModelPart legFL;
    private final ModelPart legFR;
    private final ModelPart legBL;
    private final ModelPart legBR;
    private final ModelPart shinFL;
    private final ModelPart shinFR;
    private final ModelPart shinBL;
    private final ModelPart shinBR;

    /**
     * Each getChild name and nesting path must match createBodyLayer exactly, e.g. jaw lives under
     * head, neck2, neck1 and body. Renaming or reparenting a part there without changing this
     * lookup makes construction fail.
     */
    public AshfangModel(ModelPart root) {
        this.root = root;
        this.body = root.getChild("body");
        this.neck1 = body.getChild("neck1");
        this.neck2 = neck1.getChild("neck2");
        this.head = neck2.getChild("head");
        this.jaw = head.getChild("jaw");
        this.wingLeft = body.getChild("wing_left");
        this.wingLeftTip = wingLeft.getChild("wing_left_tip");
        this.wingRight = body.getChild("wing_right");
        this.wingRightTip = wingRight.getChild("wing_right_tip");
        this.tail1 = body.getChild("tail1");
        this.tail2 = tail1.getChild("tail2");
        this.tail3 = tail2.getChild("tail3");
        // The legs are looked up from root rather than body, so body.y bobbing and body rotations
        // in the animations never move them.
        this.legFL = root.getChild("leg_fl");
        this.legFR = root.getChild("leg_fr");
        this.legBL = root.getChild("leg_bl");
        this.legBR = root.getChild("leg_br");
        this.shinFL = legFL.getChild("shin_fl");
        this.shinFR = legFR.getChild("shin_fr");
        this.shinBL = legBL.getChild("shin_bl");
        this.shinBR = legBR.getChild("shin_br");
    }

    /**
     * Positions are in model units (1/16 block) and rotations in radians. The "_r1" children are
     * fixed, pre-rotated decorations with no field of their own, so animation moves them only
     * through their parent part.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-12.0F, -11.0F, -20.0F, 24.0F, 22.0F, 40.0F)
                .texOffs(0, 63).addBox(-13.5F, -9.5F, -22.0F, 27.0F, 19.0F, 17.0F, new CubeDeformation(0.2F))
                .texOffs(89, 63).addBox(-13.2F, -8.0F, 4.0F, 26.4F, 17.0F, 17.0F)
                .texOffs(129, 0).addBox(-9.0F, 8.8F, -17.0F, 18.0F, 3.5F, 34.0F),
                PartPose.offset(0.0F, -4.0F, 0.0F));

        // The four dorsal spines share the same 0.384 rad (about 22°) tilt and step back along z
        // from -12.5 to 14.
        body.addOrReplaceChild("spine_4_r1", CubeListBuilder.create()
                .texOffs(73, 271).addBox(-1.1F, -6.5F, -2.0F, 2.2F, 6.5F, 4.5F),
                PartPose.offsetAndRotation(0.0F, -9.5F, 14.0F, 0.384F, 0.0F, 0.0F));
        body.addOrReplaceChild("spine_3_r1", CubeListBuilder.create()
                .texOffs(56, 271).addBox(-1.3F, -8.0F, -2.5F, 2.6F, 8.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -10.0F, 5.5F, 0.384F, 0.0F, 0.0F));
        body.addOrReplaceChild("spine_2_r1", CubeListBuilder.create()
                .texOffs(109, 254).addBox(-1.4F, -8.5F, -2.5F, 2.8F, 8.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -10.0F, -3.5F, 0.384F, 0.0F, 0.0F));
        body.addOrReplaceChild("spine_1_r1", CubeListBuilder.create()
                .texOffs(39, 271).addBox(-1.2F, -7.5F, -2.5F, 2.4F, 7.5F, 4.5F),
                PartPose.offsetAndRotation(0.0F, -10.0F, -12.5F, 0.384F, 0.0F, 0.0F));
        // The shoulder plates mirror each other: x is ±12.6 and zRot is ±0.1396, with the box
        // extending outward from each pivot.
        body.addOrReplaceChild("shoulder_right_r1", CubeListBuilder.create()
                .texOffs(58, 212).addBox(0.0F, 0.0F, -6.0F, 2.7F, 9.5F, 11.0F),
                PartPose.offsetAndRotation(12.6F, -8.5F, -12.0F, 0.0F, 0.0F, 0.1396F));
        body.addOrReplaceChild("shoulder_left_r1", CubeListBuilder.create()
                .texOffs(29, 212).addBox(-2.7F, 0.0F, -6.0F, 2.7F, 9.5F, 11.0F),
                PartPose.offsetAndRotation(-12.6F, -8.5F, -12.0F, 0.0F, 0.0F, -0.1396F));

        // The neck rises from the body's front at z -19, and the rest pitches cancel out so the
        // head sits level with the body. Neck1 tilts -0.6109, neck2 adds -0.3491 and head adds
        // 0.9599, which sums to about -0.0001 rad.
        PartDefinition neck1 = body.addOrReplaceChild("neck1", CubeListBuilder.create()
                .texOffs(178, 63).addBox(-6.5F, -7.0F, -16.0F, 13.0F, 13.0F, 17.0F)
                .texOffs(37, 235).addBox(-4.6F, 5.0F, -14.5F, 9.2F, 2.6F, 14.0F),
                PartPose.offsetAndRotation(0.0F, -5.0F, -19.0F, -0.6109F, 0.0F, 0.0F));
        neck1.addOrReplaceChild("neck1_spike_b_r1", CubeListBuilder.create()
                .texOffs(203, 271).addBox(-0.9F, -5.5F, -2.0F, 1.8F, 5.5F, 3.5F),
                PartPose.offsetAndRotation(0.0F, -6.0F, -12.0F, -0.3491F, 0.0F, 0.0F));
        neck1.addOrReplaceChild("neck1_spike_a_r1", CubeListBuilder.create()
                .texOffs(190, 271).addBox(-1.0F, -6.0F, -2.0F, 2.0F, 6.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -6.0F, -4.0F, -0.3491F, 0.0F, 0.0F));

        PartDefinition neck2 = neck1.addOrReplaceChild("neck2", CubeListBuilder.create()
                .texOffs(164, 131).addBox(-5.5F, -6.0F, -14.0F, 11.0F, 11.0F, 15.0F)
                .texOffs(68, 254).addBox(-3.8F, 4.0F, -12.5F, 7.6F, 2.4F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -15.0F, -0.3491F, 0.0F, 0.0F));
        neck2.addOrReplaceChild("neck2_spike_r1", CubeListBuilder.create()
                .texOffs(0, 286).addBox(-0.8F, -5.0F, -2.0F, 1.6F, 5.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, -5.0F, -7.0F, -0.3491F, 0.0F, 0.0F));

        PartDefinition head = neck2.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 160).addBox(-6.5F, -7.0F, -12.0F, 13.0F, 13.0F, 13.0F)
                .texOffs(126, 254).addBox(-7.2F, -9.0F, -11.5F, 14.4F, 3.5F, 9.5F, new CubeDeformation(0.1F))
                .texOffs(161, 212).addBox(-4.5F, -3.5F, -23.0F, 9.0F, 7.5F, 12.0F)
                .texOffs(177, 254).addBox(-2.0F, -5.6F, -22.0F, 4.0F, 2.6F, 10.5F)
                .texOffs(39, 286).addBox(-7.4F, -3.8F, -10.5F, 1.1F, 2.3F, 3.5F)
                .texOffs(52, 286).addBox(6.3F, -3.8F, -10.5F, 1.1F, 2.3F, 3.5F)
                .texOffs(61, 296).addBox(-4.4F, 3.6F, -21.2F, 1.4F, 2.8F, 1.6F)
                .texOffs(70, 296).addBox(3.0F, 3.6F, -21.2F, 1.4F, 2.8F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -13.0F, 0.9599F, 0.0F, 0.0F));
        head.addOrReplaceChild("cheek_spike_right_r1", CubeListBuilder.create()
                .texOffs(165, 271).addBox(0.0F, -1.5F, 0.0F, 3.6F, 3.0F, 8.0F),
                PartPose.offsetAndRotation(6.4F, 1.0F, -8.0F, 0.0F, -0.384F, 0.0F));
        head.addOrReplaceChild("cheek_spike_left_r1", CubeListBuilder.create()
                .texOffs(140, 271).addBox(-3.6F, -1.5F, 0.0F, 3.6F, 3.0F, 8.0F),
                PartPose.offsetAndRotation(-6.4F, 1.0F, -8.0F, 0.0F, 0.384F, 0.0F));
        head.addOrReplaceChild("horn_right_tip_r1", CubeListBuilder.create()
                .texOffs(115, 271).addBox(-0.8F, -0.9F, 0.0F, 1.5F, 1.8F, 10.0F)
                .texOffs(90, 271).addBox(-9.7F, -0.9F, 0.0F, 1.5F, 1.8F, 10.0F),
                PartPose.offsetAndRotation(4.5F, -7.5F, 7.0F, 0.8029F, 0.0F, 0.0F));
        head.addOrReplaceChild("horn_right_r1", CubeListBuilder.create()
                .texOffs(0, 235).addBox(-1.3F, -2.0F, -1.0F, 2.5F, 3.0F, 15.0F)
                .texOffs(204, 212).addBox(-10.2F, -2.0F, -1.0F, 2.5F, 3.0F, 15.0F),
                PartPose.offsetAndRotation(4.5F, -6.5F, -5.0F, 0.4887F, 0.0F, 0.0F));
        head.addOrReplaceChild("nose_crest_r1", CubeListBuilder.create()
                .texOffs(216, 271).addBox(-0.9F, -3.3F, -3.0F, 1.8F, 3.3F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -5.2F, -17.0F, -0.2618F, 0.0F, 0.0F));
        // The jaw is a child of the head with no rest rotation, so it starts closed. Positive xRot
        // added later swings its front tip, at z -20, downward about the hinge at (0, 3, -2).
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(53, 160).addBox(-4.0F, -0.2F, -20.0F, 8.0F, 3.8F, 22.0F)
                .texOffs(79, 296).addBox(-3.4F, -2.6F, -18.6F, 1.2F, 3.0F, 1.4F)
                .texOffs(88, 296).addBox(2.2F, -2.6F, -18.6F, 1.2F, 3.0F, 1.4F),
                PartPose.offset(0.0F, 3.0F, -2.0F));

        // The left wing extends toward -x from x -11, and the right wing mirrors it toward +x from
        // x 11 with yRot and zRot negated. The zero-height second box is the flat membrane.
        PartDefinition wingLeft = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                .texOffs(65, 286).addBox(-28.0F, -1.5F, -2.0F, 28.0F, 3.0F, 4.0F, new CubeDeformation(0.1F))
                .texOffs(114, 160).addBox(-27.8F, 0.0F, -1.8F, 27.6F, 0.0F, 23.8F),
                PartPose.offsetAndRotation(-11.0F, -9.0F, -6.0F, -0.1047F, 0.5585F, 0.384F));
        // The tip is hinged at x -28, the far end of the 28-long base bone, so it folds at the
        // wing's outer edge.
        PartDefinition wingLeftTip = wingLeft.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                .texOffs(130, 286).addBox(-26.0F, -1.4F, -2.1F, 26.0F, 3.0F, 4.0F)
                .texOffs(61, 100).addBox(-25.8F, 0.1F, -1.9F, 25.6F, 0.0F, 27.9F),
                PartPose.offsetAndRotation(-28.0F, 0.0F, 0.0F, 0.0F, 0.2443F, -0.2443F));
        wingLeftTip.addOrReplaceChild("wing_left_claw_r1", CubeListBuilder.create()
                .texOffs(97, 296).addBox(-4.0F, -1.0F, -1.5F, 4.0F, 1.8F, 2.5F),
                PartPose.offsetAndRotation(-25.5F, 0.0F, -2.0F, 0.0F, 0.0F, -0.5236F));

        // The right wing's rotations are exact negatives of the left's in y and z, which is why
        // wings() negates zRot changes for this side.
        PartDefinition wingRight = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                .texOffs(191, 286).addBox(0.0F, -1.5F, -2.0F, 28.0F, 3.0F, 4.0F, new CubeDeformation(0.1F))
                .texOffs(0, 187).addBox(0.2F, 0.0F, -1.8F, 27.6F, 0.0F, 23.8F),
                PartPose.offsetAndRotation(11.0F, -9.0F, -6.0F, -0.1047F, -0.5585F, -0.384F));
        PartDefinition wingRightTip = wingRight.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                .texOffs(0, 296).addBox(0.0F, -1.4F, -2.1F, 26.0F, 3.0F, 4.0F)
                .texOffs(0, 131).addBox(0.2F, 0.1F, -1.9F, 25.6F, 0.0F, 27.9F),
                PartPose.offsetAndRotation(28.0F, 0.0F, 0.0F, 0.0F, -0.2443F, 0.2443F));
        wingRightTip.addOrReplaceChild("wing_right_claw_r1", CubeListBuilder.create()
                .texOffs(112, 296).addBox(0.0F, -1.0F, -1.5F, 4.0F, 1.8F, 2.5F),
                PartPose.offsetAndRotation(25.5F, 0.0F, -2.0F, 0.0F, 0.0F, 0.5236F));

        // The first tail segment starts at z 19, just inside the body box's rear face at z 20.
        // Each following segment is offset 17 along its parent, so the 18-long boxes overlap
        // slightly.
        PartDefinition tail1 = body.addOrReplaceChild("tail1", CubeListBuilder.create()
                .texOffs(0, 100).addBox(-6.0F, -6.0F, 0.0F, 12.0F, 12.0F, 18.0F),
                PartPose.offset(0.0F, -1.0F, 19.0F));
        tail1.addOrReplaceChild("tail1_spike_b_r1", CubeListBuilder.create()
                .texOffs(13, 286).addBox(-0.9F, -5.0F, -1.5F, 1.8F, 5.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, -5.0F, 13.5F, -0.384F, 0.0F, 0.0F));
        tail1.addOrReplaceChild("tail1_spike_a_r1", CubeListBuilder.create()
                .texOffs(233, 271).addBox(-1.0F, -5.5F, -2.0F, 2.0F, 5.5F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -5.0F, 6.0F, -0.384F, 0.0F, 0.0F));

        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
                .texOffs(109, 131).addBox(-4.5F, -4.5F, 0.0F, 9.0F, 8.5F, 18.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 17.0F, 0.0524F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail2_spike_r1", CubeListBuilder.create()
                .texOffs(26, 286).addBox(-0.8F, -4.5F, -1.5F, 1.6F, 4.5F, 3.5F),
                PartPose.offsetAndRotation(0.0F, -3.5F, 7.5F, -0.384F, 0.0F, 0.0F));

        PartDefinition tail3 = tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
                .texOffs(187, 187).addBox(-3.0F, -2.5F, 0.0F, 6.0F, 5.0F, 17.0F)
                .texOffs(86, 235).addBox(-5.5F, -0.6F, 13.0F, 11.0F, 1.2F, 14.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 17.0F, 0.0873F, 0.0F, 0.0F));
        // The spade fin is a child of tail3, so hiding tail3 in setupAnim removes the fin as well.
        tail3.addOrReplaceChild("tail_spade_fin_r1", CubeListBuilder.create()
                .texOffs(0, 212).addBox(-0.6F, -6.0F, 0.0F, 1.2F, 9.5F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 14.0F, 0.1745F, 0.0F, 0.0F));

        // Front legs pivot at y 3 and are pre-tilted 0.1047 rad, with shins pivoting 10 units
        // lower and tilted back -0.1396. The rear legs and shins have zero rest rotation.
        PartDefinition legFL = root.addOrReplaceChild("leg_fl", CubeListBuilder.create()
                .texOffs(87, 212).addBox(-4.0F, -0.6F, -4.5F, 8.4F, 11.6F, 9.0F),
                PartPose.offsetAndRotation(-9.0F, 3.0F, -12.0F, 0.1047F, 0.0F, 0.0F));
        legFL.addOrReplaceChild("shin_fl", CubeListBuilder.create()
                .texOffs(137, 235).addBox(-3.0F, -0.4F, -3.0F, 6.0F, 9.4F, 6.0F)
                .texOffs(208, 254).addBox(-3.6F, 8.4F, -8.0F, 7.2F, 2.6F, 10.8F)
                .texOffs(127, 296).addBox(1.8F, 9.2F, -10.5F, 1.6F, 1.7F, 2.7F)
                .texOffs(138, 296).addBox(-0.8F, 9.15F, -10.7F, 1.6F, 1.7F, 2.9F)
                .texOffs(149, 296).addBox(-3.4F, 9.2F, -10.5F, 1.6F, 1.7F, 2.7F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, -0.1396F, 0.0F, 0.0F));

        PartDefinition legFR = root.addOrReplaceChild("leg_fr", CubeListBuilder.create()
                .texOffs(124, 212).addBox(-4.4F, -0.6F, -4.5F, 8.4F, 11.6F, 9.0F),
                PartPose.offsetAndRotation(9.0F, 3.0F, -12.0F, 0.1047F, 0.0F, 0.0F));
        legFR.addOrReplaceChild("shin_fr", CubeListBuilder.create()
                .texOffs(162, 235).addBox(-3.0F, -0.4F, -3.0F, 6.0F, 9.4F, 6.0F)
                .texOffs(0, 271).addBox(-3.6F, 8.4F, -8.0F, 7.2F, 2.6F, 10.8F)
                .texOffs(160, 296).addBox(-3.4F, 9.2F, -10.5F, 1.6F, 1.7F, 2.7F)
                .texOffs(171, 296).addBox(-0.8F, 9.15F, -10.7F, 1.6F, 1.7F, 2.9F)
                .texOffs(182, 296).addBox(1.8F, 9.2F, -10.5F, 1.6F, 1.7F, 2.7F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, -0.1396F, 0.0F, 0.0F));

        PartDefinition legBL = root.addOrReplaceChild("leg_bl", CubeListBuilder.create()
                .texOffs(105, 187).addBox(-4.6F, -1.2F, -5.0F, 8.6F, 12.2F, 10.6F),
                PartPose.offsetAndRotation(-9.0F, 3.0F, 14.0F, 0.0F, 0.0F, 0.0F));
        legBL.addOrReplaceChild("shin_bl", CubeListBuilder.create()
                .texOffs(187, 235).addBox(-3.0F, -0.4F, -3.0F, 6.0F, 9.4F, 6.0F)
                .texOffs(212, 235).addBox(-3.6F, 8.4F, -9.0F, 7.2F, 2.6F, 12.2F)
                .texOffs(193, 296).addBox(1.8F, 9.2F, -11.5F, 1.6F, 1.7F, 2.7F)
                .texOffs(204, 296).addBox(-0.8F, 9.15F, -11.7F, 1.6F, 1.7F, 2.9F)
                .texOffs(215, 296).addBox(-3.4F, 9.2F, -11.5F, 1.6F, 1.7F, 2.7F),
                PartPose.offset(0.0F, 10.0F, 0.0F));

        PartDefinition legBR = root.addOrReplaceChild("leg_br", CubeListBuilder.create()
                .texOffs(146, 187).addBox(-4.0F, -1.2F, -5.0F, 8.6F, 12.2F, 10.6F),
                PartPose.offsetAndRotation(9.0F, 3.0F, 14.0F, 0.0F, 0.0F, 0.0F));
        legBR.addOrReplaceChild("shin_br", CubeListBuilder.create()
                .texOffs(0, 254).addBox(-3.0F, -0.4F, -3.0F, 6.0F, 9.4F, 6.0F)
                .texOffs(25, 254).addBox(-3.6F, 8.4F, -9.0F, 7.2F, 2.6F, 12.2F)
                .texOffs(226, 296).addBox(-3.4F, 9.2F, -11.5F, 1.6F, 1.7F, 2.7F)
                .texOffs(237, 296).addBox(-0.8F, 9.15F, -11.7F, 1.6F, 1.7F, 2.9F)
                .texOffs(0, 304).addBox(1.8F, 9.2F, -11.5F, 1.6F, 1.7F, 2.7F),
                PartPose.offset(0.0F, 10.0F, 0.0F));

        // The texture is 256 wide and 512 tall. Every texOffs above, up to v 304, plus its box's
        // UV span must stay inside this sheet.
        return LayerDefinition.create(mesh, 256, 512);
    }

    @Override
    public void setupAnim(T dragon, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every later step adds to rotations and offsets with += or -=. Without this reset the
        // changes would accumulate frame after frame and the parts would spin away.
        root.getAllParts().forEach(ModelPart::resetPose);

        // Attack states 1 through 8 select a pose below, and any other value falls through to the
        // idle wing flex. As an example of the smoothed tick, a client attack tick of 12 at
        // ageInTicks 100.4 gives t = 12.4.
        int state = dragon.getAttackState();
        // attack tick smoothed with the fractional part of ageInTicks
        float t = dragon.getClientAttackTick() + (ageInTicks - (int) ageInTicks);

        // Sin(age * 0.08) has a period of about 78.5 ticks. It bobs the body ±0.6 units and nods
        // neck1 by ±0.02 rad.
        float breathe = Mth.sin(ageInTicks * 0.08F);
        // Yaw is split 0.4 to neck2 and 0.6 to head, which adds up to the full netHeadYaw, while
        // pitch is applied at 0.7 on the head only. For example, a 50° yaw gives neck2 about 0.349
        // rad and head about 0.524 rad.
        neck2.yRot += netHeadYaw * DEG * 0.4F;
        head.yRot += netHeadYaw * DEG * 0.6F;
        head.xRot += headPitch * DEG * 0.7F;
        body.y += breathe * 0.6F;
        neck1.xRot += breathe * 0.02F;
        // Sway amplitude grows toward the tip. Because child rotations compound through the chain,
        // tail3 ends up yawed about 0.12 + 0.18 + 0.25 = 0.55 times sway relative to the body.
        float sway = Mth.sin(ageInTicks * 0.12F);
        tail1.yRot += sway * 0.12F;
        tail2.yRot += sway * 0.18F;
        tail3.yRot += sway * 0.25F;

        // Diagonal pairs swing together: front-left with back-right, and front-right with
        // back-left. strideOpp is the same wave shifted by π, i.e. -stride, and both peak at 0.9
        // rad when limbSwingAmount is 1.
        float stride = Mth.cos(limbSwing * 0.55F) * 0.9F * limbSwingAmount;
        float strideOpp = Mth.cos(limbSwing * 0.55F + (float) Math.PI) * 0.9F * limbSwingAmount;
        legFL.xRot += stride;
        legBR.xRot += stride;
        legFR.xRot += strideOpp;
        legBL.xRot += strideOpp;
        // A shin bends only while its leg's stride value is negative, and never straightens past
        // rest. For example, stride -0.5 adds 0.4 to shinFL and shinBR, while stride 0.5 adds
        // nothing.
        shinFL.xRot += Math.max(0.0F, -stride) * 0.8F;
        shinBR.xRot += Math.max(0.0F, -stride) * 0.8F;
        shinFR.xRot += Math.max(0.0F, -strideOpp) * 0.8F;
        shinBL.xRot += Math.max(0.0F, -strideOpp) * 0.8F;
        // The body rolls ±0.04 rad in phase with the front-left leg, scaled by how fast the entity
        // is walking.
        body.zRot += Mth.cos(limbSwing * 0.55F) * 0.04F * limbSwingAmount;

        // An invisible ModelPart skips rendering its children too, so a broken tail also hides the
        // spade fin attached to tail3.
        tail3.visible = !dragon.isTailBroken();

        // The exhausted slump returns before the attack switch, so the attack state is ignored and
        // the idle wing flex is not applied. The breathing, head tracking, tail sway and gait
        // added above still stay in effect.
        if (dragon.isExhausted()) {
            neck1.xRot += 0.45F;
            neck2.xRot += 0.25F;
            head.xRot -= 0.25F;
            jaw.xRot += 0.35F + Mth.sin(ageInTicks * 0.25F) * 0.08F;
            body.y += 2.0F;
            legFL.xRot += 0.15F;
            legFR.xRot += 0.15F;
            wings(-0.55F, -0.25F, 0.15F);
            return;
        }

        // Each animation method adds on top of the idle and gait layers already applied rather
        // than replacing them.
        switch (state) {
            case 1 -> animBite(t);
            case 2 -> animTailSweep(t);
            case 3 -> animBreath(t, ageInTicks);
            case 4 -> animFireball(t);
            case 5 -> animTakeoff(t);
            case 6 -> animHover(ageInTicks);
            case 7 -> animDive(t);
            case 8 -> animRoar(t, ageInTicks);
            default -> {
                // Enraged flexing runs faster and wider: frequency 0.2 with ±0.08 rad, against
                // 0.06 with ±0.04 rad.
                float flex = dragon.isEnraged() ? Mth.sin(ageInTicks * 0.2F) * 0.08F : Mth.sin(ageInTicks * 0.06F) * 0.04F;
                wings(flex, flex * 0.5F, 0.0F);
            }
        }
    }

    /**
     * The wings are built as mirror images, so the right wing receives negated zRot changes to
     * move symmetrically, and its tip gets +tipLift through the double negation. Sweep uses the
     * same sign on both sides, because rotation about x is not mirrored across x. For example,
     * wings(0.25, 0.1, 0) sets left z +0.25, left tip -0.1, right z -0.25 and right tip +0.1.
     */
    private void wings(float lift, float tipLift, float sweep) {
        wingLeft.zRot += lift;
        wingLeftTip.zRot += -tipLift;
        wingLeft.xRot += sweep;
        wingRight.zRot -= lift;
        wingRightTip.zRot -= -tipLift;
        wingRight.xRot += sweep;
    }

    /**
     * Runs in three phases: a 12-tick wind-up, a 4-tick strike, then a 10-tick recovery that
     * decays to zero, so from t = 26 this method adds nothing. At t = 14 the strike has k = 0.5,
     * so neck1 gets 0.25 - 0.175 = 0.075. At both t = 12 and t = 16, neck1 and the jaw meet the
     * neighbouring phase's value.
     */
    private void animBite(float t) {
        if (t < 12) {
            float k = t / 12.0F;
            neck1.xRot -= 0.35F * k;
            head.xRot -= 0.2F * k;
            jaw.xRot += 0.55F * k;
        } else if (t < 16) {
            float k = (t - 12) / 4.0F;
            neck1.xRot += 0.5F * k - 0.35F * (1 - k);
            neck2.xRot += 0.35F * k;
            head.xRot -= 0.15F;
            jaw.xRot += 0.55F * (1 - k);
            body.xRot += 0.08F * k;
        } else {
            float k = 1.0F - Mth.clamp((t - 16) / 10.0F, 0.0F, 1.0F);
            neck1.xRot += 0.5F * k;
            neck2.xRot += 0.35F * k;
            body.xRot += 0.08F * k;
        }
    }

    /**
     * Angle eases from 0 to -1 over 16 ticks along a quarter sine, swings linearly to 1.3 over 6
     * ticks, then returns to 0 over 14 ticks. For example, t = 19 gives -1 + 2.3 * 0.5 = 0.15. The
     * weights grow toward the tail tip, while the neck turns against the sweep.
     */
    private void animTailSweep(float t) {
        float angle;
        if (t < 16) {
            angle = -1.0F * Mth.sin(t / 16.0F * (float) Math.PI * 0.5F);
        } else if (t < 22) {
            angle = -1.0F + 2.3F * ((t - 16) / 6.0F);
        } else {
            angle = 1.3F * (1.0F - Mth.clamp((t - 22) / 14.0F, 0.0F, 1.0F));
        }
        tail1.yRot += angle * 0.5F;
        tail2.yRot += angle * 0.7F;
        tail3.yRot += angle * 0.9F;
        body.yRot += angle * 0.15F;
        neck1.yRot -= angle * 0.2F;
    }

    /**
     * Opens over 24 ticks, then holds an open-jawed pose with a fast shake. At sin(age * 1.6) the
     * shake repeats about every 3.9 ticks, with ±0.03 on neck1 and ±0.06 on the jaw.
     */
    private void animBreath(float t, float age) {
        wings(0.25F, 0.1F, 0.0F);
        if (t < 24) {
            float k = t / 24.0F;
            neck1.xRot -= 0.4F * k;
            head.xRot -= 0.15F * k;
            jaw.xRot += 0.7F * k;
            body.y -= 1.5F * k;
        } else {
            float shake = Mth.sin(age * 1.6F) * 0.03F;
            neck1.xRot += 0.15F + shake;
            neck2.xRot += 0.2F;
            head.xRot -= 0.3F;
            jaw.xRot += 0.85F + shake * 2.0F;
            body.xRot += 0.05F;
            legFL.xRot -= 0.1F;
            legFR.xRot -= 0.1F;
        }
    }

    /**
     * Draws the neck back over 18 ticks, then snaps forward over 6 ticks. From t = 24 it holds
     * neck1 +0.45, neck2 +0.3 and jaw 0.9 * 0.4 = 0.36.
     */
    private void animFireball(float t) {
        if (t < 18) {
            float k = t / 18.0F;
            neck1.xRot -= 0.55F * k;
            neck2.xRot -= 0.2F * k;
            jaw.xRot += 0.5F * k;
        } else {
            float k = Mth.clamp((t - 18) / 6.0F, 0.0F, 1.0F);
            neck1.xRot += 0.45F * k - 0.55F * (1 - k);
            neck2.xRot += 0.3F * k;
            jaw.xRot += 0.9F * (1 - k * 0.6F);
        }
    }

    /**
     * Ramps to a full crouch over 16 ticks and then holds it. Front and rear legs tilt in opposite
     * directions, and only the front shins bend.
     */
    private void animTakeoff(float t) {
        float k = Mth.clamp(t / 16.0F, 0.0F, 1.0F);
        body.y += 3.0F * k;
        legFL.xRot += 0.4F * k;
        legFR.xRot += 0.4F * k;
        legBL.xRot -= 0.4F * k;
        legBR.xRot -= 0.4F * k;
        shinFL.xRot += 0.6F * k;
        shinFR.xRot += 0.6F * k;
        neck1.xRot += 0.2F * k;
        wings(0.9F * k, 0.5F * k, -0.15F * k);
    }

    /**
     * Ignores the attack tick and runs off age alone. The flap has a period of about 11.4 ticks,
     * sweeping the base wing lift between -0.15 and 1.05 rad.
     */
    private void animHover(float age) {
        float flap = Mth.sin(age * 0.55F);
        wings(0.45F + flap * 0.6F, 0.2F + flap * 0.4F, 0.0F);
        body.y -= 2.0F;
        // Subtracting 0.15 - flap * 0.03 keeps the body pitched between -0.18 and -0.12 rad as the
        // wings beat.
        body.xRot -= 0.15F - flap * 0.03F;
        legFL.xRot += 0.5F;
        legFR.xRot += 0.5F;
        legBL.xRot += 0.3F;
        legBR.xRot += 0.3F;
        shinFL.xRot += 0.4F;
        shinFR.xRot += 0.4F;
        shinBL.xRot += 0.4F;
        shinBR.xRot += 0.4F;
        neck1.xRot -= 0.2F;
        tail1.xRot += 0.3F;
        tail2.xRot += 0.2F;
        tail3.xRot += 0.15F;
    }

    /**
     * Holds a fixed dive pose. In the first 20 ticks, body.y starts 4 units lower on screen and
     * decays linearly to 0; for example, t = 5 gives k = 0.75 and adds 3.
     */
    private void animDive(float t) {
        wings(-0.2F, -0.4F, 0.7F);
        body.xRot += 0.35F;
        neck1.xRot += 0.35F;
        head.xRot -= 0.2F;
        jaw.xRot += 0.5F;
        legFL.xRot -= 0.9F;
        legFR.xRot -= 0.9F;
        legBL.xRot -= 0.6F;
        legBR.xRot -= 0.6F;
        tail1.xRot -= 0.3F;
        tail2.xRot -= 0.2F;
        if (t < 20) {
            float k = 1.0F - t / 20.0F;
            body.y += 4.0F * k;
        }
    }

    /**
     * Ramps over 10 ticks. The tremor is scaled by k, so it starts at zero and grows with the
     * pose. In the wings the tremor is multiplied by 5, reaching at most ±0.2 rad of extra lift.
     */
    private void animRoar(float t, float age) {
        float k = Mth.clamp(t / 10.0F, 0.0F, 1.0F);
        float tremor = Mth.sin(age * 2.2F) * 0.04F * k;
        neck1.xRot -= 0.7F * k;
        neck2.xRot -= 0.3F * k;
        head.xRot -= 0.35F * k + tremor;
        jaw.xRot += 0.95F * k + tremor * 2.0F;
        body.y -= 2.5F * k;
        body.xRot -= 0.12F * k;
        legFL.xRot -= 0.3F * k;
        legFR.xRot -= 0.3F * k;
        wings(0.6F * k + tremor * 5.0F, 0.35F * k, -0.1F * k);
    }

    /**
     * Draws the whole tree with the caller's light, overlay and packed color. What shows has
     * already been decided in setupAnim, such as the tail3 visibility.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}

// Stand-in for Minecraft 1.21.1: ItemInHandRenderer, draws a held item at the current pose, and a first-person hand: the item (placed by its client extension's hand transform, or held out to the side and tipped with the swing) or the bare arm.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           PoseStack pose, MultiBufferSource buffers, int packedLight) {
        if (stack.isEmpty()) return;
        // The leftHand argument is not passed on, unlike the game, which hands it to the item
        // renderer.
        itemRenderer.renderStatic(stack, context, packedLight, 0, pose, buffers, entity.level(), entity.getId());
    }

    public void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
                                  float swingProgress, ItemStack stack, float equipProgress, PoseStack pose,
                                  MultiBufferSource buffers, int packedLight) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        pose.pushPose();
        if (stack.isEmpty()) {
            if (hand == InteractionHand.MAIN_HAND && !player.isInvisible()) {
                renderPlayerArm(pose, buffers, packedLight, equipProgress, swingProgress, arm, player);
            }
        } else {
            boolean handled = player instanceof LocalPlayer local && IClientItemExtensions.of(stack)
                    .applyForgeHandTransform(pose, local, arm, stack, partialTick, equipProgress, swingProgress);
            // There are no use animations (eating, drinking, drawing a bow, blocking) and no
            // item-specific swing. The game picks these from the item's use animation before
            // falling back to the plain swing.
            if (!handled) {
                holdOut(pose, arm, equipProgress);
                tipWithSwing(pose, arm, swingProgress);
            }
            boolean right = arm == HumanoidArm.RIGHT;
            renderItem(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !right, pose, buffers, packedLight);
        }
        pose.popPose();
    }

    // The held item sits low to the arm's side, lower while it is being equipped.
    private static void holdOut(PoseStack pose, HumanoidArm arm, float equipProgress) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        pose.translate(side * 0.55F, -0.5F - equipProgress * 0.6F, -0.7F);
    }

    // A swing pulls the item in and tips it forward and down, and back as the swing ends.
    private static void tipWithSwing(PoseStack pose, HumanoidArm arm, float swingProgress) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        float arc = (float) Math.sin(Math.PI * swingProgress);
        pose.translate(-side * 0.3F * arc, 0.1F * arc, -0.1F * arc);
        pose.mulPose(Axis.XP.rotationDegrees(-70.0F * arc));
        pose.mulPose(Axis.ZP.rotationDegrees(side * 20.0F * arc));
    }

    private static void renderPlayerArm(PoseStack pose, MultiBufferSource buffers, int packedLight, float equipProgress,
                                        float swingProgress, HumanoidArm arm, AbstractClientPlayer player) {
        holdOut(pose, arm, equipProgress);
        tipWithSwing(pose, arm, swingProgress);
        PlayerRenderer renderer = (PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        if (arm == HumanoidArm.RIGHT) renderer.renderRightHand(pose, buffers, packedLight, player);
        else renderer.renderLeftHand(pose, buffers, packedLight, player);
    }
}

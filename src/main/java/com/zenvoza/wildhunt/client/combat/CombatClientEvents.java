/*
 * Turns the vanilla attack and use keys into weapon actions sent to the server, and redraws the
 * first-person off hand for some weapons. onKey cancels vanilla attack and use while a listed
 * weapon is in the main hand and the crosshair is not on a block, guild NPC or carcass, and sends
 * ATTACK for the attack key. onClientTick polls the use key each tick and sends SPECIAL_PRESS and
 * SPECIAL_RELEASE only when the hold state changes, keeping that state in the static specialDown
 * flag. onRenderHand replaces an empty off hand with an arm or a second blade, posed by the
 * animators from ClientWeaponState.local().
 */
package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.carve.Carvable;
import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.entity.npc.GuildNpcEntity;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.LongSwordItem;
import com.zenvoza.wildhunt.network.WeaponActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class CombatClientEvents {
    /**
     * Last hold state sent to the server; the edge checks in onClientTick pair each SPECIAL_PRESS
     * with one SPECIAL_RELEASE.
     */
    private static boolean specialDown;

    /**
     * True for any of the seven listed weapon classes, not only blades; only the main hand is
     * checked, and it is false with no player.
     */
    private static boolean holdingBlades(Minecraft mc) {
        return mc.player != null && (mc.player.getMainHandItem().getItem() instanceof DualBladesItem
                || mc.player.getMainHandItem().getItem() instanceof GreatSwordItem
                || mc.player.getMainHandItem().getItem() instanceof BowgunItem
                || mc.player.getMainHandItem().getItem() instanceof InsectGlaiveItem
                || mc.player.getMainHandItem().getItem() instanceof LongSwordItem
                || mc.player.getMainHandItem().getItem() instanceof HunterBowItem
                || mc.player.getMainHandItem().getItem() instanceof HuntingHornItem);
    }

    /** Interacting with a block must stay normal even while holding a weapon,
     *  so attacks and the special only take over when not aiming at a block,
     *  a guild NPC or a carcass. */
    private static boolean aimingAtBlock(Minecraft mc) {
        // With no hit result the weapon takes over, as it does when aiming at empty air.
        if (mc.hitResult == null) return false;
        if (mc.hitResult.getType() == HitResult.Type.BLOCK) return true;
        if (mc.hitResult instanceof EntityHitResult hit) {
            // Other entities, such as a living monster, return false, so attacks on them go
            // through the weapon path; a Carvable counts only once isCarcass() is true.
            return hit.getEntity() instanceof GuildNpcEntity
                    || (hit.getEntity() instanceof Carvable carvable && carvable.isCarcass());
        }
        return false;
    }

    @SubscribeEvent
    public static void onKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // Returning early leaves vanilla handling in place for block breaking, NPC interaction and
        // carving.
        if (!holdingBlades(mc) || aimingAtBlock(mc)) return;
        if (event.isAttack()) {
            // Cancelling and turning off the swing suppress vanilla's own hit and arm swing, so
            // the attack is carried only by the ATTACK payload.
            event.setCanceled(true);
            event.setSwingHand(false);
            if (mc.player.getMainHandItem().getItem() instanceof DualBladesItem) {
                // Only the dual blades update local state before the packet is sent.
                ClientWeaponState.predictAttack();
            }
            PacketDistributor.sendToServer(new WeaponActionPayload(WeaponActionPayload.Action.ATTACK));
        } else if (event.isUseItem()) {
            // Use is swallowed here but sends nothing; the special is driven by the tick poll
            // instead.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /** Tracks the special-attack hold state by polling the use key; it is
     *  released while a screen is open. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Runs before the null check, so the shared client state advances even with no player.
        ClientWeaponState.tick();
        if (mc.player == null) {
            // Clearing the flag here sends no SPECIAL_RELEASE, so a press held when the player
            // disappears is never released to the server.
            specialDown = false;
            return;
        }
        // an airborne long sword starts the special even when aiming at a block
        boolean airborneSword = !mc.player.onGround()
                && mc.player.getMainHandItem().getItem() instanceof LongSwordItem;
        // Including specialDown latches the hold: once pressed, moving the crosshair onto a block
        // does not release it, but letting go of the key, opening a screen or switching to a
        // non-weapon does.
        boolean want = holdingBlades(mc) && mc.screen == null && mc.options.keyUse.isDown()
                && (specialDown || airborneSword || !aimingAtBlock(mc));
        // Example: key held for three ticks sends PRESS on the first tick, nothing on the next
        // two, then RELEASE on the first tick it is up.
        if (want && !specialDown) {
            specialDown = true;
            PacketDistributor.sendToServer(
                    new WeaponActionPayload(WeaponActionPayload.Action.SPECIAL_PRESS));
        } else if (!want && specialDown) {
            specialDown = false;
            PacketDistributor.sendToServer(
                    new WeaponActionPayload(WeaponActionPayload.Action.SPECIAL_RELEASE));
        }
    }

    /** With an empty off hand, replaces the off-hand render: a supporting arm for the
     *  greatsword and bowgun, a second blade for the dual blades. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Only the off-hand pass is changed; the main hand keeps its normal render.
        if (event.getHand() != InteractionHand.OFF_HAND || mc.player == null) return;
        ItemStack main = mc.player.getMainHandItem();
        // Each branch applies only with an empty off hand; holding anything there leaves vanilla
        // rendering.
        if (main.getItem() instanceof GreatSwordItem && mc.player.getOffhandItem().isEmpty()) {
            event.setCanceled(true);
            renderSecondHandOnGrip(mc, event);
        } else if (main.getItem() instanceof BowgunItem && mc.player.getOffhandItem().isEmpty()) {
            event.setCanceled(true);
            renderSecondHandOnForeEnd(mc, event);
        } else if (main.getItem() instanceof DualBladesItem && mc.player.getOffhandItem().isEmpty()) {
            event.setCanceled(true);
            // The second blade goes on the arm opposite the main arm, so a left-handed player gets
            // it on the right.
            HumanoidArm arm = mc.player.getMainArm().getOpposite();
            PoseStack pose = event.getPoseStack();
            // Push and pop keep the blade's transform from leaking into later rendering.
            pose.pushPose();
            DualBladesAnimator.transformFirstPerson(pose, arm, ClientWeaponState.local(),
                    event.getPartialTick(), event.getEquipProgress(),
                    mc.player.tickCount + event.getPartialTick());
            // The main-hand stack is drawn a second time, with the display context and left-hand
            // flag matching the off arm.
            mc.getEntityRenderDispatcher().getItemInHandRenderer().renderItem(mc.player, main,
                    arm == HumanoidArm.LEFT ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                            : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    arm == HumanoidArm.LEFT, pose, event.getMultiBufferSource(), event.getPackedLight());
            pose.popPose();
        }
    }

    /** Renders the off-hand arm gripping the greatsword: follows the sword's
     *  first-person transform, then aims the arm from the grip toward the shoulder. */
    private static void renderSecondHandOnGrip(Minecraft mc, RenderHandEvent event) {
        // side is 1 for a right main arm and -1 for a left one, mirroring every x offset and the
        // shoulder direction.
        HumanoidArm mainArm = mc.player.getMainArm();
        float side = mainArm == HumanoidArm.RIGHT ? 1f : -1f;
        PoseStack pose = event.getPoseStack();
        // Starts from the sword's own first-person transform so the arm moves with the blade
        // through every step.
        pose.pushPose();
        GreatSwordAnimator.transformFirstPerson(pose, mainArm, ClientWeaponState.local(),
                event.getPartialTick(), event.getEquipProgress(),
                mc.player.tickCount + event.getPartialTick());
        // move down the handle to the off-hand grip point
        pose.translate(0, GreatSwordAnimator.OFFHAND_GRIP_Y, 0);
        // point the arm back toward the off-hand shoulder
        Vector3f toShoulder = new Vector3f(-side * 0.55f, -0.75f, 0.45f).normalize();
        // For a right main arm the vector normalises to about (-0.532, -0.726, 0.436), so this
        // moves about (-0.383, -0.523, 0.314) toward the shoulder.
        pose.translate(toShoulder.x * 0.72f, toShoulder.y * 0.72f, toShoulder.z * 0.72f);
        // Turns the model's +Y axis onto the direction pointing back from that shoulder point to
        // the grip.
        pose.mulPose(new org.joml.Quaternionf().rotationTo(0, 1, 0, -toShoulder.x, -toShoulder.y, -toShoulder.z));
        // offset from the arm model's origin so the hand lands on the grip
        pose.translate(mainArm == HumanoidArm.RIGHT ? -0.375f : 0.375f, -0.125f, 0f);
        // The cast assumes the local player's renderer is a PlayerRenderer.
        PlayerRenderer renderer = (PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(mc.player);
        // Draws the arm opposite the main arm, since that is the supporting hand.
        if (mainArm == HumanoidArm.RIGHT) {
            renderer.renderLeftHand(pose, event.getMultiBufferSource(), event.getPackedLight(), mc.player);
        } else {
            renderer.renderRightHand(pose, event.getMultiBufferSource(), event.getPackedLight(), mc.player);
        }
        pose.popPose();
    }

    /** Same technique as the greatsword's grip, but aimed at the gun's fore-end;
     *  the off-hand supports the barrel. */
    private static void renderSecondHandOnForeEnd(Minecraft mc, RenderHandEvent event) {
        HumanoidArm mainArm = mc.player.getMainArm();
        float side = mainArm == HumanoidArm.RIGHT ? 1f : -1f;
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        BowgunAnimator.transformFirstPerson(pose, mainArm, ClientWeaponState.local(),
                event.getPartialTick(), event.getEquipProgress(),
                mc.player.tickCount + event.getPartialTick());
        // Moves ahead along the barrel to OFFHAND_GRIP_Z, nudged inward by 0.06 and down by 0.12,
        // instead of down the handle.
        pose.translate(-side * 0.06f, -0.12f, BowgunAnimator.OFFHAND_GRIP_Z);
        // point the arm back toward the off-hand shoulder
        Vector3f toShoulder = new Vector3f(-side * 0.6f, -0.55f, 0.6f).normalize();
        pose.translate(toShoulder.x * 0.72f, toShoulder.y * 0.72f, toShoulder.z * 0.72f);
        // Same aiming as the greatsword grip, with a vector leaning further forward and less
        // steeply down.
        pose.mulPose(new org.joml.Quaternionf().rotationTo(0, 1, 0, -toShoulder.x, -toShoulder.y, -toShoulder.z));
        pose.translate(mainArm == HumanoidArm.RIGHT ? -0.375f : 0.375f, -0.125f, 0f);
        PlayerRenderer renderer = (PlayerRenderer) mc.getEntityRenderDispatcher().getRenderer(mc.player);
        if (mainArm == HumanoidArm.RIGHT) {
            renderer.renderLeftHand(pose, event.getMultiBufferSource(), event.getPackedLight(), mc.player);
        } else {
            renderer.renderRightHand(pose, event.getMultiBufferSource(), event.getPackedLight(), mc.player);
        }
        pose.popPose();
    }

    /**
     * Only static handlers; never instantiated.
     */
    private CombatClientEvents() {}
}

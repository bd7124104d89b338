// Stand-in for Minecraft 1.21.1: GameRenderer, one frame: picks what the crosshair is on, sets up the camera (ViewportEvent angles and field of view), draws the world's entities with the level stage events, the first-person hands (RenderHandEvent), then the HUD and the open screen into a GuiGraphics image.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    /**
     * Fixed reaches take the place of the player's block and entity interaction range attributes,
     * so modifiers on those attributes have no effect here. The numbers match the game's defaults,
     * creative's extra range included.
     */
    private static final double BLOCK_REACH = 4.5;
    private static final double ENTITY_REACH = 3.0;
    private static final double CREATIVE_BLOCK_REACH = 5.0;
    private static final double CREATIVE_ENTITY_REACH = 5.0;
    private static final double HAND_FOV = 70.0;
    private static final double ENTITY_RENDER_DISTANCE = 64.0;
    private static final int SKY = 0xFF7FA4D8;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private GuiGraphics lastFrame;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    // What the crosshair is on: the nearest entity box or block outline along the look within reach, else a miss.
    public void pick(float partialTick) {
        Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.level == null || minecraft.player == null) return;
        boolean creative = minecraft.player.isCreative();
        double blockReach = creative ? CREATIVE_BLOCK_REACH : BLOCK_REACH;
        double entityReach = creative ? CREATIVE_ENTITY_REACH : ENTITY_REACH;
        double reach = Math.max(blockReach, entityReach);
        Vec3 eye = camera.getEyePosition(partialTick);
        Vec3 view = camera.getViewVector(partialTick);
        Vec3 end = eye.add(view.scale(reach));
        BlockHitResult block = minecraft.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, camera));
        double blockDistSq = block.getType() == HitResult.Type.MISS ? reach * reach : eye.distanceToSqr(block.getLocation());
        EntityHitResult entityHit = pickEntity(camera, eye, end, view.scale(reach), blockDistSq);
        if (entityHit != null && eye.distanceToSqr(entityHit.getLocation()) <= entityReach * entityReach) {
            minecraft.hitResult = entityHit;
        } else if (block.getType() == HitResult.Type.BLOCK && blockDistSq <= blockReach * blockReach) {
            minecraft.hitResult = block;
        } else {
            Vec3 missAt = eye.add(view.scale(reach));
            minecraft.hitResult = BlockHitResult.miss(missAt, net.minecraft.core.Direction.getNearest(view.x, view.y, view.z),
                    net.minecraft.core.BlockPos.containing(missAt));
        }
    }

    private EntityHitResult pickEntity(Entity camera, Vec3 eye, Vec3 end, Vec3 path, double maxDistSq) {
        AABB area = camera.getBoundingBox().expandTowards(path).inflate(1.0);
        EntityHitResult best = null;
        double bestSq = maxDistSq;
        List<Entity> candidates = minecraft.level.getEntities(camera, area, e -> !e.isSpectator() && e.isPickable());
        for (Entity e : candidates) {
            AABB box = e.getBoundingBox();
            if (box.contains(eye)) {
                if (bestSq >= 0) {
                    best = new EntityHitResult(e, eye);
                    bestSq = 0;
                }
                continue;
            }
            var at = box.clip(eye, end);
            if (at.isEmpty()) continue;
            double d = eye.distanceToSqr(at.get());
            if (d < bestSq) {
                best = new EntityHitResult(e, at.get());
                bestSq = d;
            }
        }
        return best;
    }

    // One frame: the world (when in one), then the HUD, then the open screen on top.
    public void render(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        if (minecraft.level != null && minecraft.getCameraEntity() != null) renderLevel(deltaTracker);
        var window = minecraft.getWindow();
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                (int) window.getGuiScale());
        if (minecraft.level != null) {
            // The world itself is not drawn: a plain sky stands in for it behind the HUD.
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), SKY);
            minecraft.gui.render(graphics, deltaTracker);
        }
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, (int) minecraft.mouseX(), (int) minecraft.mouseY(), partialTick);
        }
        lastFrame = graphics;
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        pick(partialTick);
        Entity viewer = minecraft.getCameraEntity();
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        mainCamera.setup(minecraft.level, viewer, !firstPerson, minecraft.options.getCameraType().isMirrored(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(this,
                mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0.0F));
        mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch(), angles.getRoll());
        // The field of view a listener sets is dropped here, because nothing builds a projection
        // from the event's result. In NeoForge that result becomes the frame's field of view.
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(this, mainCamera, partialTick, minecraft.options.fov(), true));

        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        Vec3 cam = mainCamera.getPosition();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == viewer && !mainCamera.isDetached()) continue;
            // The cutoff is a flat 64 blocks, with no frustum check or entity distance scaling.
            // Every entity is lit FULL_BRIGHT, unlike the game, which uses the light at the
            // entity.
            if (entity.distanceToSqr(cam) > ENTITY_RENDER_DISTANCE * ENTITY_RENDER_DISTANCE) continue;
            double x = Mth.lerp(partialTick, entity.xOld, entity.getX()) - cam.x;
            double y = Mth.lerp(partialTick, entity.yOld, entity.getY()) - cam.y;
            double z = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - cam.z;
            minecraft.getEntityRenderDispatcher().render(entity, x, y, z, entity.getViewYRot(partialTick), partialTick,
                    pose, buffers, LightTexture.FULL_BRIGHT);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, deltaTracker);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, deltaTracker);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, deltaTracker);
        buffers.endBatch();
        if (firstPerson && viewer == minecraft.player && !minecraft.options.hideGui) {
            renderItemInHand(partialTick, new PoseStack(), buffers);
        }
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, DeltaTracker deltaTracker) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, deltaTracker, mainCamera));
    }

    // Each hand in first person: RenderHandEvent (cancel to draw it yourself), else the arm or the held item.
    private void renderItemInHand(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(this, mainCamera, partialTick, HAND_FOV, false));
        LocalPlayer player = minecraft.player;
        float pitch = player.getViewXRot(partialTick);
        float attack = Mth.lerp(partialTick, player.oAttackAnim, player.attackAnim);
        ItemInHandRenderer hands = minecraft.getEntityRenderDispatcher().getItemInHandRenderer();
        for (InteractionHand hand : InteractionHand.values()) {
            // Equip progress is always 0, so the held item never dips while being switched, as it
            // does in the game.
            float swing = hand == player.swingingArm ? attack : 0.0F;
            ItemStack stack = player.getItemInHand(hand);
            RenderHandEvent event = new RenderHandEvent(hand, pose, buffers, LightTexture.FULL_BRIGHT, partialTick,
                    pitch, swing, 0.0F, stack);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) continue;
            hands.renderArmWithItem(player, partialTick, pitch, hand, swing, stack, 0.0F, pose, buffers,
                    LightTexture.FULL_BRIGHT);
        }
        buffers.endBatch();
    }
}

// Stand-in for Minecraft 1.21.1: EntityRenderDispatcher, builds and looks up entity renderers (players by skin model), draws entities with them and knows the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final ItemRenderer itemRenderer;
    private final ItemInHandRenderer itemInHandRenderer;
    private final Font font;
    public final Camera camera;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();

    public EntityRenderDispatcher(ItemRenderer itemRenderer, ItemInHandRenderer itemInHandRenderer, Font font,
                                  Camera camera) {
        this.itemRenderer = itemRenderer;
        this.itemInHandRenderer = itemInHandRenderer;
        this.font = font;
        this.camera = camera;
    }

    // Makes every registered renderer, plus the wide and slim player renderers.
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer,
                itemInHandRenderer, font);
        Map<EntityType<?>, EntityRenderer<?>> made = new HashMap<>();
        providers.forEach((type, provider) -> made.put(type, provider.create(context)));
        renderers = made;
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new HashMap<>();
        skins.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        skins.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        playerRenderers = skins;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            // A skin model with no renderer gives null here; the game falls back to the wide
            // player renderer.
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    // Draws the entity with its renderer (none for types no renderer was registered for), placed at x, y, z
    // from the camera.
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        // Only the entity's renderer runs here; the game's dispatcher also draws the shadow, fire
        // and hitboxes and applies the render offset.
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, pose, buffers, packedLight);
        pose.popPose();
    }

    public Quaternionf cameraOrientation() {
        return camera.rotation();
    }

    public double distanceToSqr(Entity entity) {
        Vec3 c = camera.getPosition();
        double dx = entity.getX() - c.x, dy = entity.getY() - c.y, dz = entity.getZ() - c.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }
}

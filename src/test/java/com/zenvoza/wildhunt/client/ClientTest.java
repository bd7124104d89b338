/*
 * Client-side checks through a test host that renders real frames. They cover renderer and HUD
 * layer registration, the recipe viewer plugins, the story panel toggle and camera roll from blade
 * swings and screen shake. They also cover cinematics, cutscenes and the third-person arm pose.
 * Tests read state from the camera, renderer models and sampled pixels of the last frame. Tests
 * that change the inventory, camera type or panel toggle set them back, so later tests start
 * alike.
 */
package com.zenvoza.wildhunt.client;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.ClientConfig;
import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.cinematic.CutsceneController;
import com.zenvoza.wildhunt.client.combat.*;
import com.zenvoza.wildhunt.client.renderer.NpcItemLayer;
import com.zenvoza.wildhunt.network.CinematicPayload;
import com.zenvoza.wildhunt.network.CutscenePayload;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.story.StoryManager;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import software.bernie.geckolib.renderer.GeoRenderer;

class ClientTest extends HostTest {

    /**
     * The main camera's roll; 0 means the view is level.
     */
    float roll() {
        return host.client.gameRenderer.getMainCamera().getRoll();
    }

    /**
     * Ticks n times and reports whether the roll was non-zero after any of those ticks, so a roll
     * that starts and settles in between still counts.
     */
    boolean rollsWithin(int n) {
        boolean rolled = false;
        for (int i = 0; i < n; i++) {
            host.tick();
            rolled |= roll() != 0f;
        }
        return rolled;
    }

    /**
     * Reads the last rendered frame at twice the GUI coordinates, which assumes a GUI scale of 2.
     */
    int pixel(int guiX, int guiY) {
        return host.client.lastFrame().image().getRGB(guiX * 2, guiY * 2);
    }

    @Test
    void everyRendererLayerAndHudLayerIsRegisteredAndTheRecipeViewersShowTheSmithy() throws Exception {
        var renderers = host.client.getEntityRenderDispatcher();
        var level = host.player.serverLevel();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Every entity type in the wildhunt namespace must have a renderer for a fresh
            // instance.
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("wildhunt"))
                assertNotNull(renderers.getRenderer(type.create(level)), "no renderer for " + type);
        }
        for (var npc : List.of(ModEntities.GUILD_RECEPTIONIST.get(), ModEntities.GUILD_CHEF.get(), ModEntities.SMITHY.get())) {
            var layers = ((GeoRenderer<?>) renderers.getRenderer(npc.create(level))).getRenderLayers();
            assertTrue(layers.stream().anyMatch(l -> l instanceof NpcItemLayer), "item layer on " + npc);
        }
        // The layer list is private, so it is read by reflection; every player skin renderer must
        // carry both the offhand blade layer and the great sword hand layer.
        var field = LivingEntityRenderer.class.getDeclaredField("layers");
        field.setAccessible(true);
        for (var skin : renderers.getSkinMap().values()) {
            List<?> layers = (List<?>) field.get(skin);
            assertTrue(layers.stream().anyMatch(l -> l instanceof OffhandBladeLayer)
                    && layers.stream().anyMatch(l -> l instanceof GreatSwordHandLayer));
        }
        List<String> hud = host.client.gui.getLayers().stream().map(e -> e.id().toString()).toList();
        // Index plus one pins each mod layer directly after its vanilla neighbour, not merely
        // somewhere after it.
        assertEquals(hud.indexOf("minecraft:boss_overlay") + 1, hud.indexOf("wildhunt:hunt_hud"));
        assertEquals(hud.indexOf("minecraft:hotbar") + 1, hud.indexOf("wildhunt:demon_gauge"));

        // The first plugin and first category of each viewer are taken as the smithy ones; both
        // viewers must list the same five recipes.
        var jei = host.client.getJeiPlugins().get(0);
        var type = jei.getCategories().get(0).getRecipeType();
        assertEquals("wildhunt:smithy", type.getUid().toString());
        assertEquals(5, jei.getRecipes(type).size());
        assertTrue(jei.getCatalysts(type).contains(ModItems.GUILD_COIN.get()));
        var emi = host.client.getEmiPlugins().get(0);
        assertEquals(5, emi.getRecipes().stream().filter(r -> r.getCategory() == emi.getCategories().get(0)).count());
        assertEquals(2, emi.getWorkstations(emi.getCategories().get(0)).size());
    }

    @Test
    void theStoryPanelLayerDrawsIntoTheFrameUntilItsKeyHidesIt() {
        // Starts story 1 through the command so the panel has content, then samples a pixel 60 GUI
        // units from the right edge and 8 down.
        host.command("/wildhunt story 1");
        host.runTicks(2);
        int x = host.client.getWindow().getGuiScaledWidth() - 60;
        int shown = pixel(x, 8);
        // J toggles the panel: turning it off clears the config flag and changes the sampled
        // pixel, and turning it on again restores the pixel exactly.
        host.client.pressKey(GLFW.GLFW_KEY_J);
        host.runTicks(2);
        assertFalse(ClientConfig.STORY_PANEL.get());
        assertNotEquals(shown, pixel(x, 8), "the panel leaves the top right");
        host.client.pressKey(GLFW.GLFW_KEY_J);
        host.runTicks(2);
        assertEquals(shown, pixel(x, 8));
    }

    @Test
    void aBladeSwingRollsTheCameraAndAShakeRattlesIt() {
        host.player.getInventory().setItem(0, new ItemStack(ModItems.DUAL_BLADES_IRON.get()));
        host.client.aimAt(host.player.blockPosition().above(12), Direction.DOWN); // the open sky
        // 40 ticks let the camera settle before checking that nothing rolls yet.
        host.runTicks(40);
        assertFalse(rollsWithin(1));
        host.client.attack();
        assertTrue(rollsWithin(8), "the first-person camera rolls with the swing");
        assertTrue(ClientWeaponState.local().step > 0);

        host.player.getInventory().clearContent();
        host.runTicks(40);
        var p = host.player.position();
        // A shake centred on the player must roll the camera within 5 ticks, and 10 ticks later
        // the camera must be still.
        PacketDistributor.sendToPlayer(host.player, new ScreenShakePayload(p.x, p.y, p.z, 1f, 10, 16f));
        assertTrue(rollsWithin(5), "the shake rattles the camera");
        host.runTicks(10);
        assertFalse(rollsWithin(1), "and dies away");
    }

    @Test
    void aCinematicTakesTheCameraAndTheHudForItsShotAndGivesThemBack() {
        var level = host.player.serverLevel();
        var boss = ModEntities.ASHFANG.get().create(level);
        boss.moveTo(host.player.getX() + 20, host.player.getY(), host.player.getZ(), 0, 0);
        boss.setNoAi(true);
        level.addFreshEntity(boss);
        host.player.getInventory().setItem(0, new ItemStack(ModItems.DUAL_BLADES_IRON.get())); // drawn by its layer
        host.runTicks(2);
        // The first heart of the health bar, clear of the letterbox bars.
        int x = host.client.getWindow().getGuiScaledWidth() / 2 - 88, y = host.client.getWindow().getGuiScaledHeight() - 29;
        // Sampled before the shot, to compare against while the shot runs and after it ends.
        int heart = pixel(x, y);
        PacketDistributor.sendToPlayer(host.player, new CinematicPayload(boss.getId(), 40));
        host.runTicks(2);
        assertEquals(CameraType.THIRD_PERSON_BACK, host.client.options.getCameraType());
        assertNotEquals(heart, pixel(x, y), "the HUD is hidden during the shot");
        PacketDistributor.sendToPlayer(host.player, new CinematicPayload(boss.getId(), 40)); // a second shot on top
        // 42 ticks after the second shot the camera is back in first person, and the heart pixel
        // matches the one taken before.
        host.runTicks(42);
        assertEquals(CameraType.FIRST_PERSON, host.client.options.getCameraType());
        assertEquals(heart, pixel(x, y));
        boss.discard();
        host.player.getInventory().clearContent();
    }

    @Test
    void inThirdPersonABladeSwingPosesTheRightArm() {
        var arm = ((PlayerRenderer) host.client.getEntityRenderDispatcher().getRenderer(host.client.player)).getModel().rightArm;
        host.player.getInventory().setItem(0, new ItemStack(ModItems.DUAL_BLADES_IRON.get()));
        host.client.aimAt(host.player.blockPosition().above(12), Direction.DOWN); // the open sky
        host.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        host.runTicks(40);
        // The sum of the three rotations is a quick fingerprint of the pose; a change shows as a
        // different sum unless the axes cancel exactly.
        float idle = arm.xRot + arm.yRot + arm.zRot;
        host.client.attack();
        host.runTicks(2);
        float swung = arm.xRot + arm.yRot + arm.zRot;
        // The camera and inventory are restored before the assertion, so a failure does not leave
        // later tests in third person holding blades.
        host.client.options.setCameraType(CameraType.FIRST_PERSON);
        host.player.getInventory().clearContent();
        assertNotEquals(idle, swung, "the arm swings");
    }

    @Test
    void aCutsceneTakesTheCameraToItsShot() {
        var id = ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_intro");
        PacketDistributor.sendToPlayer(host.player, new CutscenePayload(id.toString(), StoryManager.cutscene(id).shots()));
        host.runTicks(5);
        // The controller's pose and the actual camera position are both read 5 ticks in; Vec3 is
        // immutable, so camera keeps that value through the later ticks.
        double[] shot = CutsceneController.cameraPose(1f);
        Vec3 camera = host.client.gameRenderer.getMainCamera().getPosition();
        host.runTicks(100); // to its end
        // The first three pose values are the x, y and z the camera must match.
        assertEquals(new Vec3(shot[0], shot[1], shot[2]), camera);
    }
}

// Stand-in for Minecraft 1.21.1: Minecraft, the integrated client: boots with the client-side registration events, joins the server's player, ticks (keys, screen, entities), renders a frame and takes the player's input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.registry.EmiRegistryImpl;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.load.PluginRegistrations;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.ClientExtensionsManager;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public final Gui gui;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public MultiPlayerGameMode gameMode;

    private final Window window;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemColors itemColors = new ItemColors();
    private final List<Class<?>> modClasses = new ArrayList<>();
    private final List<PluginRegistrations> jeiPlugins = new ArrayList<>();
    private final List<EmiRegistryImpl> emiPlugins = new ArrayList<>();
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private boolean pluginsLoaded;
    private int rightClickDelay;
    private double mouseX = -1;
    private double mouseY = -1;

    public Minecraft(Window window) {
        this.window = window;
        this.gameRenderer = new GameRenderer(this);
        this.gui = new Gui(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer,
                new ItemInHandRenderer(itemRenderer), font, gameRenderer.getMainCamera());
        timer.setPartialTick(1.0F);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // The client start: a virtual 854x480 window (GUI scale 2), then the client-side mod-bus events in the
    // order the client loads: extensions, keys, colours, GUI layers, renderers and their layers, client setup.
    public static Minecraft boot(Consumer<Event> postModEvent, Collection<Class<?>> modClasses) {
        Minecraft mc = new Minecraft(new Window(854, 480, 2));
        mc.modClasses.addAll(modClasses);
        // A client booted again in this JVM (tests) starts from empty client-side registrations.
        ClientExtensionsManager.clear();
        PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.getListeners().clear();
        postModEvent.accept(new RegisterClientExtensionsEvent());
        postModEvent.accept(new RegisterKeyMappingsEvent(mc.options));
        postModEvent.accept(new RegisterColorHandlersEvent.Item(mc.itemColors));
        RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent(mc.gui.vanillaLayers());
        postModEvent.accept(guiLayers);
        mc.gui.setLayers(guiLayers.getLayers());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        postModEvent.accept(renderers);
        mc.entityRenderDispatcher.createRenderers(renderers.getProviders());
        postModEvent.accept(new EntityRenderersEvent.AddLayers(mc.entityRenderDispatcher.getSkinMap()));
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        postModEvent.accept(setup);
        setup.runEnqueuedWork();
        PacketDistributor.connection = mc.new Link();
        return mc;
    }

    // The server's player joins with this client (again after a respawn made a new ServerPlayer).
    public void join(ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(this, serverPlayer);
        gameMode = new MultiPlayerGameMode(connection);
        connection.handleLogin();
    }

    // The player left: the client drops its level, player and screen.
    public void disconnect() {
        setScreen(null);
        connection = null;
        gameMode = null;
        level = null;
        player = null;
        cameraEntity = null;
        hitResult = null;
    }

    // What the server side of this JVM knows of the client: payloads to the joined player reach this client's
    // player (after the entities spawned meanwhile are brought over), the client's payloads come from it.
    private final class Link implements PacketDistributor.Connection {
        @Override
        public Player clientPlayer(ServerPlayer serverPlayer) {
            if (connection == null || connection.serverPlayer() != serverPlayer) return null;
            connection.spawnNewEntities();
            return player;
        }

        @Override
        public ServerPlayer serverPlayer() {
            return connection == null ? null : connection.serverPlayer();
        }

        @Override
        public void login(ServerPlayer serverPlayer) {
            join(serverPlayer);
            pluginsLoaded = false;
        }

        @Override
        public void respawn(ServerPlayer serverPlayer) {
            join(serverPlayer);
        }

        @Override
        public void logout(ServerPlayer serverPlayer) {
            if (connection != null && connection.serverPlayer() == serverPlayer) disconnect();
        }

        @Override
        public void entityEvent(Entity entity, byte event) {
            if (connection != null) connection.handleEntityEvent(entity, event);
        }
    }

    // Called by the connection when the client enters a level (login, dimension change).
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        this.cameraEntity = player;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    // One tick as the host runs it: what the server sent, the client tick, then one frame.
    public void runTick() {
        if (connection != null) connection.tick();
        tick();
        gameRenderer.render(timer);
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (rightClickDelay > 0) rightClickDelay--;
        if (level != null && player != null) {
            if (!pluginsLoaded) loadRecipePlugins();
            gameRenderer.pick(1.0F);
        }
        if (screen == null && player != null && player.isDeadOrDying()) setScreen(new DeathScreen());
        if (screen != null) screen.tick();
        if (screen == null && player != null) handleKeybinds();
        gui.tick();
        if (level != null && !isPaused()) level.tickEntities();
        if (connection != null) connection.afterClientTick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void stop() {
        disconnect();
    }

    // ---- the recipe viewers: their plugins start on the first tick in a joined world (its data synced)

    private void loadRecipePlugins() {
        pluginsLoaded = true;
        jeiPlugins.clear();
        emiPlugins.clear();
        for (Class<?> c : modClasses) {
            if (c.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(c)) {
                PluginRegistrations registrations = new PluginRegistrations();
                registrations.load((IModPlugin) instantiate(c));
                jeiPlugins.add(registrations);
            }
            if (c.isAnnotationPresent(EmiEntrypoint.class) && EmiPlugin.class.isAssignableFrom(c)) {
                EmiRegistryImpl registry = new EmiRegistryImpl();
                registry.load((EmiPlugin) instantiate(c));
                emiPlugins.add(registry);
            }
        }
    }

    private static Object instantiate(Class<?> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make plugin " + c.getName(), e);
        }
    }

    public List<PluginRegistrations> getJeiPlugins() {
        return jeiPlugins;
    }

    public List<EmiRegistryImpl> getEmiPlugins() {
        return emiPlugins;
    }

    // ---- screens

    // Opening a screen releases every held key; closing (null) only removes the old one.
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        timer.setPaused(isPaused());
    }

    // The integrated (single-player) game pauses while a pausing screen is open.
    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    // ---- the player's input

    // Turns the player (client and server side, as the client sends its look) to face the middle of the
    // entity's box, then picks what the crosshair is on.
    public void aimAt(Entity target) {
        Entity seen = level.getEntity(target.getId());
        Entity aim = seen != null ? seen : target;
        lookAt(aim.getBoundingBox().getCenter());
    }

    // Turns the player to face the middle of the block's face.
    public void aimAt(BlockPos pos, Direction face) {
        Vec3 centre = Vec3.atCenterOf(pos);
        lookAt(centre.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5));
    }

    private void lookAt(Vec3 target) {
        Vec3 eye = player.getEyePosition();
        double dx = target.x - eye.x, dy = target.y - eye.y, dz = target.z - eye.z;
        float yRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float xRot = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        connection.sendLook(yRot, xRot);
        gameRenderer.pick(1.0F);
    }

    // A right click: what the use key does when the client tick reads a click.
    public void use() {
        gameRenderer.pick(1.0F);
        startUseItem();
    }

    // A left click: what the attack key does when the client tick reads a click.
    public void attack() {
        gameRenderer.pick(1.0F);
        startAttack();
    }

    // A keyboard key goes down: to the open screen, else to the key mappings bound to it.
    public void pressKey(int keyCode) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
            return;
        }
        KeyMapping.set(key, true);
        KeyMapping.click(key);
    }

    public void releaseKey(int keyCode) {
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(keyCode), false);
    }

    // A mouse button goes down: a click on the open screen at the mouse, else the bound key mappings.
    public void pressMouse(int button) {
        if (screen != null) {
            screen.mouseClicked(mouseX, mouseY, button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, true);
        KeyMapping.click(key);
    }

    public void releaseMouse(int button) {
        KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), false);
    }

    public void moveMouse(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    public double mouseX() {
        return mouseX;
    }

    public double mouseY() {
        return mouseY;
    }

    // Clicks the open screen's widget whose label reads `label` (exactly, else the only one containing it),
    // at its centre. False when no screen or no such widget, or the screen did not take the click.
    public boolean clickButton(String label) {
        if (screen == null) return false;
        AbstractWidget found = null;
        List<AbstractWidget> containing = new ArrayList<>();
        for (AbstractWidget w : screen.children()) {
            if (!w.visible) continue;
            String text = w.getMessage().getString();
            if (text.equals(label)) {
                found = w;
                break;
            }
            if (text.contains(label)) containing.add(w);
        }
        if (found == null && containing.size() == 1) found = containing.get(0);
        if (found == null) return false;
        moveMouse(found.getX() + found.getWidth() / 2.0, found.getY() + found.getHeight() / 2.0);
        return screen.mouseClicked(mouseX, mouseY, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    // Writes the last frame's GUI (HUD and open screen) to a PNG, rendering one first if none was made.
    public void writeFrame(Path file) {
        if (gameRenderer.lastFrame() == null) gameRenderer.render(timer);
        gameRenderer.lastFrame().writePng(file);
    }

    public GuiGraphics lastFrame() {
        return gameRenderer.lastFrame();
    }

    private void handleKeybinds() {
        for (int i = 0; i < options.keyHotbarSlots.length; i++) {
            while (options.keyHotbarSlots[i].consumeClick()) connection.sendCarriedItem(i);
        }
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
        } else if (options.keyUse.isDown() && rightClickDelay == 0) {
            startUseItem();
        }
    }

    private InputEvent.InteractionKeyMappingTriggered clickInput(int button, KeyMapping key, InteractionHand hand) {
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, hand));
    }

    private void startAttack() {
        if (hitResult == null || player == null) return;
        InputEvent.InteractionKeyMappingTriggered event = clickInput(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (event.isCanceled()) {
            if (event.shouldSwingHand()) gameMode.swing(player, InteractionHand.MAIN_HAND);
            return;
        }
        switch (hitResult.getType()) {
            case ENTITY -> gameMode.attack(player, ((EntityHitResult) hitResult).getEntity());
            case BLOCK -> {
                BlockHitResult hit = (BlockHitResult) hitResult;
                if (!level.getBlockState(hit.getBlockPos()).isAir()) {
                    gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
                }
            }
            case MISS -> { }
        }
        gameMode.swing(player, InteractionHand.MAIN_HAND);
    }

    private void startUseItem() {
        if (player == null) return;
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = clickInput(1, options.keyUse, hand);
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) gameMode.swing(player, hand);
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (hitResult != null) {
                InteractionResult result = switch (hitResult.getType()) {
                    case ENTITY -> gameMode.interact(player, ((EntityHitResult) hitResult).getEntity(), hand);
                    case BLOCK -> gameMode.useItemOn(player, hand, (BlockHitResult) hitResult);
                    case MISS -> InteractionResult.PASS;
                };
                if (result.consumesAction()) {
                    if (result.shouldSwing() && event.shouldSwingHand()) gameMode.swing(player, hand);
                    return;
                }
                if (result == InteractionResult.FAIL) return;
            }
            if (!stack.isEmpty()) {
                InteractionResult result = gameMode.useItem(player, hand);
                if (result.consumesAction()) {
                    if (result.shouldSwing() && event.shouldSwingHand()) gameMode.swing(player, hand);
                    return;
                }
            }
        }
    }

    // ---- accessors the mod and the renderers use

    public Window getWindow() {
        return window;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public static boolean renderNames() {
        return !instance.options.hideGui;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}

package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.ClientConfig;
import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.combat.HitFeedbackClient;
import com.zenvoza.wildhunt.entity.npc.TrainingDummyEntity;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;

/** Weapons in the player's hand against a target in front of them (the player faces +z). */
public abstract class WeaponTest extends HostTest {
    private final List<Entity> spawned = new ArrayList<>();

    /** A still player with empty hands, no effects, no weapon state and no damage numbers left showing. */
    @BeforeEach
    void freshPlayer() {
        ServerPlayer p = host.player;
        host.client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.client.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        p.getInventory().clearContent();
        for (var effect : List.copyOf(p.getActiveEffects())) p.removeEffect(effect.getEffect());
        p.teleportTo(0.5, 64, 0.5);
        p.setHealth(p.getMaxHealth());
        host.runTicks(30);
        DualBladesCombat.forget(p.getUUID());
        GreatSwordCombat.forget(p.getUUID());
        LongSwordCombat.forget(p.getUUID());
        InsectGlaiveCombat.forget(p.getUUID());
        HunterBowCombat.forget(p.getUUID());
        BowgunCombat.forget(p.getUUID());
        HuntingHornCombat.forget(p.getUUID());
    }

    @AfterEach
    void removeTargets() {
        spawned.forEach(Entity::discard);
        ClientConfig.DAMAGE_NUMBERS.set(true);
    }

    protected static ServerPlayer player() {
        return host.player;
    }

    /** Puts the item in the main hand; the client sees it after a tick. */
    protected static ItemStack hold(ItemLike item) {
        ItemStack stack = new ItemStack(item);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.tick();
        return stack;
    }

    /** An entity {@code dist} blocks in front of the player, facing them, and the player aiming at it. */
    protected <T extends Entity> T spawn(EntityType<T> type, double dist) {
        T e = type.create(host.player.serverLevel());
        e.moveTo(host.player.getX(), host.player.getY(), host.player.getZ() + dist, 180F, 0F);
        if (e instanceof LivingEntity living) living.yBodyRot = living.yHeadRot = 180F;
        host.player.serverLevel().addFreshEntity(e);
        spawned.add(e);
        host.tick();
        host.client.aimAt(e);
        return e;
    }

    protected TrainingDummyEntity dummy(double dist) {
        return spawn(ModEntities.TRAINING_DUMMY.get(), dist);
    }

    /** Holds the use key (the weapon's special) for {@code ticks} ticks, then lets go. */
    protected static void special(int ticks) {
        host.client.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.runTicks(ticks);
        host.client.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        host.tick();
    }

    /** The texts of the floating damage numbers the client shows. */
    protected static List<String> numbers() {
        return numberParts("text");
    }

    /** Their colours (set by the hit zone). */
    protected static List<Integer> colours() {
        return numberParts("color");
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> numberParts(String part) {
        try {
            Field f = HitFeedbackClient.class.getDeclaredField("NUMBERS");
            f.setAccessible(true);
            List<T> out = new ArrayList<>();
            for (Object n : (List<?>) f.get(null)) {
                Method m = n.getClass().getDeclaredMethod(part);
                m.setAccessible(true);
                out.add((T) m.invoke(n));
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

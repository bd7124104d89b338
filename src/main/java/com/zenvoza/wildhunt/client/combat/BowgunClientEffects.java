/*
 * Zooms the first-person view while the local player aims a main-hand bowgun. It multiplies the
 * FOV the event already holds by a factor that blends between 1 and ZOOM over the six ticks after
 * each aim toggle, timed by the state's demonAge.
 */
package com.zenvoza.wildhunt.client.combat;

import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.combat.BowgunCombat;
import com.zenvoza.wildhunt.combat.WeaponState;
import com.zenvoza.wildhunt.item.BowgunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Bowgun aiming zoom in first person, driven off the replicated
 * combat state.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class BowgunClientEffects {
    private BowgunClientEffects() {}

    /** FOV multiplier at full aim. */
    private static final float ZOOM = 0.72f;

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.getInstance();
        if (!event.usedConfiguredFov() || mc.player == null
                || !mc.options.getCameraType().isFirstPerson()) return;
        if (!(mc.player.getMainHandItem().getItem() instanceof BowgunItem)) return;
        WeaponState s = ClientWeaponState.local();
        float partial = (float) event.getPartialTick();
        // Eased blend into and out of the aim
        float blend = Mth.clamp((s.demonAge + partial) / 6f, 0f, 1f);
        // When not aiming, the blend runs the other way, out of the zoom. For example, demonAge 2
        // with partial 0.4 gives blend 0.4, so aiming scales the FOV by 1 - 0.4 × 0.28 = 0.888,
        // and not aiming scales it by 0.832.
        float aim = BowgunCombat.isAiming(s) ? blend : 1f - blend;
        event.setFOV(event.getFOV() * Mth.lerp(aim, 1f, ZOOM));
    }
}

/*
 * GeckoLib controller predicate for the bowgun item, active in first-person contexts only. It
 * plays the reload keyframes during step 2 and holds the aim pose in demon mode. Two static fields
 * carry the last seen step and stepTick between calls, so a reload that starts over can be told
 * apart from one still running.
 */
package com.zenvoza.wildhunt.client.combat;

import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.combat.WeaponState;
import com.zenvoza.wildhunt.item.BowgunItem;

import net.minecraft.world.item.ItemDisplayContext;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;

/** Bowgun item animation controller: plays the reload keyframes and
 *  holds the aim pose, in first-person views only. */
public final class BowgunItemAnims {
    private static final RawAnimation RELOAD =
            RawAnimation.begin().thenPlay("animation.light_bowgun_ashfang.reload");
    private static final RawAnimation AIM =
            RawAnimation.begin().thenPlayAndHold("animation.light_bowgun_ashfang.aim");

    /**
     * The initial -1 makes the first call in step 2 count as a restart.
     */
    private static int lastStep = -1;
    private static int lastStepTick = -1;

    private BowgunItemAnims() {}

    public static PlayState reload(AnimationState<BowgunItem> state) {
        ItemDisplayContext perspective = state.getData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        if (perspective != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && perspective != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            return PlayState.STOP;
        }
        WeaponState s = ClientWeaponState.local();
        if (s.step != 2) {
            // Recorded outside reloads too, so the next entry into step 2 sees lastStep != 2 and
            // restarts.
            lastStep = s.step;
            lastStepTick = s.stepTick;
            // Aiming holds the aim pose
            return s.demonMode ? state.setAndContinue(AIM) : PlayState.STOP;
        }
        // A restarted reload replays the keyframes from the start
        boolean restarted = lastStep != 2 || s.stepTick < lastStepTick;
        lastStep = s.step;
        lastStepTick = s.stepTick;
        // For example, stepTick falling from 20 to 3 within step 2 marks a new reload, so the
        // keyframes reset instead of resuming.
        if (restarted) state.getController().forceAnimationReset();
        return state.setAndContinue(RELOAD);
    }
}

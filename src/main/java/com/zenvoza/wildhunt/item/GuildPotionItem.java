/*
 * Drinkable item driven by the vanilla use cycle. use refuses at full health or on cooldown;
 * otherwise it starts a DRINK_TICKS use with the drink animation, and when that completes,
 * finishUsingItem applies the effects on the server. There it heals burst scaled by the hunter
 * recovery multiplier and adds regeneration at regenLevel for REGEN_TICKS. For players it also
 * starts the cooldown and takes one potion unless they are in creative. The tooltip derives its
 * numbers from the same constants.
 */
package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.armor.HunterSkills;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Guild Potion — drinkable recovery item. Drinking heals {@link #burst} (scaled by
 * {@link com.zenvoza.wildhunt.armor.HunterSkills#recoveryMultiplier}) and grants a
 * short regeneration, then puts the potion on cooldown. Cannot be drunk at full
 * health or while on cooldown.
 */
public class GuildPotionItem extends Item {

    /**
     * All durations are in game ticks, 20 per second: 2 s to drink, 5 s of cooldown and 4 s of
     * regeneration.
     */
    public static final int DRINK_TICKS = 40;
    public static final int COOLDOWN_TICKS = 100;
    public static final int REGEN_TICKS = 80;
    private final float burst;
    private final int regenLevel;

    public GuildPotionItem(Properties properties, float burst, int regenLevel) {
        super(properties);
        this.burst = burst;
        this.regenLevel = regenLevel;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getHealth() >= player.getMaxHealth() || player.getCooldowns().isOnCooldown(this)) {
            // Failing here means drinking never starts, so no heal, effect or cooldown is applied.
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Healing, effect, cooldown and item removal happen only on the server; the client just
        // returns the stack.
        if (!level.isClientSide) {
            entity.heal(burst * HunterSkills.recoveryMultiplier(entity));
            entity.addEffect(new MobEffectInstance(
                    MobEffects.REGENERATION, REGEN_TICKS, regenLevel, false, false, true));
            if (entity instanceof Player player) {
                player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
                // Creative players keep the potion but still get the cooldown. The returned stack
                // may be empty after the shrink.
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            if (level instanceof ServerLevel server) {
                // Six heart particles at chest height, spread 0.4 on each axis with zero speed.
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                        entity.getX(), entity.getY() + 1.4, entity.getZ(),
                        6, 0.4, 0.4, 0.4, 0.0);
            }
            // Passing null as the player lets every nearby player, the drinker included, hear the
            // sound.
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 0.6f, 1.2f);
        }
        return stack;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return DRINK_TICKS;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // ticks per regeneration heal point at this amplifier
        int perTick = Math.max(1, (50 >> regenLevel) + 0);
        // Regeneration points over the effect. Amplifier 0 gives 50 ticks per point, so 80 / 50 =
        // 1; amplifier 1 gives 25 ticks, so 3 points. From amplifier 6 the shift reaches 0, and
        // the max keeps the divisor at 1.
        int over = REGEN_TICKS / perTick;
        // Both heal amounts are halved and rounded half up: burst 7 shows 4, and over 3 shows 2.
        // The last argument is the regeneration length in seconds.
        tooltip.add(Component.translatable("item.wildhunt.guild_potion.heal",
                        Math.round(burst / 2f), Math.round(over / 2f),
                        REGEN_TICKS / 20)
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.wildhunt.guild_potion.cooldown",
                        DRINK_TICKS / 20, COOLDOWN_TICKS / 20)
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}

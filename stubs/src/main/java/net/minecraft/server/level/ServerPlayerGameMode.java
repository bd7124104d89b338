// Stand-in for Minecraft 1.21.1: a server player's game mode and the server side of its input: using an item, using it on a block, breaking a block, interacting with and attacking an entity, each through its NeoForge event.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // ---- game mode

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }

    /** Switches the mode and the abilities that go with it; false when it already was that mode. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        Abilities a = player.getAbilities();
        a.instabuild = mode == GameType.CREATIVE;
        a.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.mayfly = a.invulnerable;
        a.flying = mode == GameType.SPECTATOR || mode == GameType.CREATIVE && a.flying;
        a.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        return true;
    }

    // ---- using items

    /**
     * Right click with the hand's stack, aimed at nothing usable: PlayerInteractEvent.RightClickItem (cancelled, its
     * cancellation result), then Item.use; the stack it returns replaces the held one. A use that lasts (startUsingItem)
     * then runs through the player's tick.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        int damage = stack.getDamageValue();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.getCount() == count && result.getUseDuration(player) <= 0 && result.getDamageValue() == damage) {
            return holder.getResult();
        }
        if (holder.getResult() == InteractionResult.FAIL && result.getUseDuration(player) > 0 && !player.isUsingItem()) {
            return holder.getResult();
        }
        if (stack != result) player.setItemInHand(hand, result);
        if (isCreative() && !result.isEmpty()) {
            result.setCount(count);
            if (result.isDamageableItem() && result.getDamageValue() != damage) result.setDamageValue(damage);
        }
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return holder.getResult();
    }

    /**
     * Right click on a block: PlayerInteractEvent.RightClickBlock (cancelled, its cancellation result); unless sneaking
     * with something in hand, the block's useItemOn with the held stack, and on PASS_TO_DEFAULT_BLOCK_INTERACTION (main
     * hand) its useWithoutItem; then the item's useOn (a BlockItem places its block).
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos));
        if (event.isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean haveItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && haveItems)) {
            ItemInteractionResult withItem = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (isCreative()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }

    // ---- blocks

    /**
     * Breaks the block (the client reported the mining done): BlockEvent.BreakEvent (cancelled, the block stays;
     * already cancelled for spectators and adventure players), then the block is removed, with its drops outside creative.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        if (!player.getAbilities().mayBuild) event.setCanceled(true);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        if (isCreative()) return level.removeBlock(pos, false);
        return level.destroyBlock(pos, true, player);
    }

    // ---- entities

    /** Uses a hand on an entity (Player.interactOn: EntityInteract, the entity's interaction, the item's); swings on success. */
    public InteractionResult interact(Entity target, InteractionHand hand) {
        if (target == player || target.isRemoved() || target.level() != player.level()) return InteractionResult.PASS;
        InteractionResult result = player.interactOn(target, hand);
        if (result.consumesAction() && result.shouldSwing()) player.swing(hand, true);
        return result;
    }

    /** A melee attack on the entity (Player.attack: AttackEntityEvent, then the hit) and the arm's swing. */
    public void attack(Entity target) {
        if (target == player || target.isRemoved() || target.level() != player.level() || target instanceof ItemEntity) return;
        player.attack(target);
        player.swing(InteractionHand.MAIN_HAND);
    }
}

/*
 * A harvestable block that hands out items when right-clicked and wears down over three uses. A
 * server-side click runs gather, which calls take. take rolls loot through drops, plays a hit
 * sound and lowers the LEFT charge, breaking the block once the charges run out. gather may then
 * add a bonus item based on the player's gather stat, reports the haul and puts it in the
 * inventory. take is public so other callers can strip a node and send the drops elsewhere, and
 * drops is overridable so subclasses change only the loot.
 */
package com.zenvoza.wildhunt.block;

import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.sigil.Loadout;
import com.zenvoza.wildhunt.sigil.Stat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A source of harvest: herb patches, carrion, mineable veins, shed piles.
 * Right-click to gather.
 */
public class GatheringNodeBlock extends Block {

    /**
     * Remaining loads, 1 to 3. New nodes start at 3, and take removes the block rather than
     * storing 0, so the value never leaves this range.
     */
    public static final IntegerProperty LEFT = IntegerProperty.create("left", 1, 3);

    public enum Kind { HERB, BONE, ORE, SHED }

    private final Kind kind;
    private final VoxelShape shape;

    public GatheringNodeBlock(Kind kind, VoxelShape shape, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        this.shape = shape;
        registerDefaultState(stateDefinition.any().setValue(LEFT, 3));
    }

    public Kind kind() { return kind; }

    /** Herb and bone nodes are a companion's to gather. */
    public boolean companionGatherable() {
        // ORE and SHED nodes answer false, and that includes every ShedPileBlock.
        return kind == Kind.HERB || kind == Kind.BONE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEFT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is returned for every state, so a node looks the same however many
        // charges it has left.
        return shape;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Any non-air block below counts as support; there is no check for a solid top face.
        return !level.isEmptyBlock(pos.below());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change from below is checked. Returning air makes the level replace the node, so
        // it disappears as soon as its support is gone.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Gathering happens only on the server. The client still reports success, so the hand
        // swings without changing anything locally.
        if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
            gather(sl, state, pos, sp);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private void gather(ServerLevel level, BlockState state, BlockPos pos, ServerPlayer player) {
        List<ItemStack> got = take(level, state, pos);
        // The gather stat may add one extra of the first drop.
        float extra = Loadout.of(player).pct(Stat.GATHER);
        // extra acts as a probability against nextFloat in [0,1). For example, 0.25 gives a
        // one-in-four chance, 0 or less never adds and 1 or more always does. The bonus is a
        // single item copied from the first drop, so for ORE it is always raw iron and never coal.
        if (!got.isEmpty() && extra > 0 && level.random.nextFloat() < extra) {
            got.add(got.get(0).copyWithCount(1));
        }
        StringBuilder line = new StringBuilder();
        for (ItemStack stack : got) {
            if (line.length() > 0) line.append(", ");
            // The count is written into the message before add runs, because Inventory.add shrinks
            // the stack as it stores it. Whatever does not fit is dropped at the player's feet.
            line.append(stack.getCount()).append("x ").append(stack.getHoverName().getString());
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
        player.displayClientMessage(Component.translatable("gather.wildhunt.got", line.toString()), true);
        // A null player means the sound is sent to everyone nearby, including the gatherer.
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4f, 1.2f);
    }

    /**
     * Strip one load from the node: the drops roll, the node loses a charge,
     * and an emptied node breaks. The caller decides where the drops go.
     * Server only.
     */
    public List<ItemStack> take(ServerLevel level, BlockState state, BlockPos pos) {
        List<ItemStack> got = new ArrayList<>(drops(state, level.random));
        // The pitch varies between 0.9 and 1.1 on each hit.
        level.playSound(null, pos, state.getSoundType().getHitSound(), SoundSource.BLOCKS,
                1f, 0.9f + level.random.nextFloat() * 0.2f);
        // Tracing a fresh node: LEFT goes from 3 to 2, then to 1. The third take computes 0, shows
        // break particles and removes the block, so each node gives three loads.
        int left = state.getValue(LEFT) - 1;
        if (left <= 0) {
            level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
            level.removeBlock(pos, false);
        } else {
            // UPDATE_CLIENTS sends the new charge count to clients without notifying neighbouring
            // blocks.
            level.setBlock(pos, state.setValue(LEFT, left), Block.UPDATE_CLIENTS);
        }
        return got;
    }

    /**
     * nextInt(2) adds 0 or 1, giving these amounts: HERB yields 1–2 herbs and BONE yields 2–3
     * bones. ORE yields 1–2 raw iron, plus 1–2 coal when nextInt(10) lands on 0–2, a 3-in-10
     * chance. The default branch covers SHED with 1–2 bones. The list is mutable because gather
     * appends to it.
     */
    protected List<ItemStack> drops(BlockState state, RandomSource rng) {
        List<ItemStack> out = new ArrayList<>();
        switch (kind) {
            case HERB -> out.add(new ItemStack(ModItems.WILD_HERB.get(), 1 + rng.nextInt(2)));
            case BONE -> out.add(new ItemStack(Items.BONE, 2 + rng.nextInt(2)));
            case ORE -> {
                out.add(new ItemStack(Items.RAW_IRON, 1 + rng.nextInt(2)));
                if (rng.nextInt(10) < 3) out.add(new ItemStack(Items.COAL, 1 + rng.nextInt(2)));
            }
            default -> out.add(new ItemStack(Items.BONE, 1 + rng.nextInt(2)));
        }
        return out;
    }
}

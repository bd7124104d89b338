/*
 * A SHED gathering node whose loot depends on a LEAVINGS block-state value naming a beast.
 * Leavings.of maps a lair kind to a value, and material() maps that value to an item. drops,
 * called by the inherited take, yields that item or bones. Charges, support rules and right-click
 * gathering are unchanged from GatheringNodeBlock.
 */
package com.zenvoza.wildhunt.block;

import com.zenvoza.wildhunt.hunt.LairBuilder;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A pile of materials shed by a lair's beast. */
public class ShedPileBlock extends GatheringNodeBlock {

    public static final EnumProperty<Leavings> LEAVINGS = EnumProperty.create("leavings", Leavings.class);

    public enum Leavings implements StringRepresentable {
        ASHFANG("ashfang"), SKARN("skarn"), VORRATH("vorrath"), MAEGROTH("maegroth"), KHARZUL("kharzul");

        private final String name;

        Leavings(String name) { this.name = name; }

        @Override
        public String getSerializedName() { return name; }

        public static Leavings of(LairBuilder.Kind lair) {
            // RIDGE, OSSUARY, CITADEL and CRYPT have their own leavings; every other lair kind
            // falls back to ASHFANG.
            return switch (lair) {
                case RIDGE -> SKARN;
                case OSSUARY -> VORRATH;
                case CITADEL -> MAEGROTH;
                case CRYPT -> KHARZUL;
                default -> ASHFANG;
            };
        }

        public Item material() {
            return switch (this) {
                case SKARN -> ModItems.SKARN_PELT.get();
                case VORRATH -> ModItems.VORRATH_BONEHIDE.get();
                case MAEGROTH -> ModItems.MAEGROTH_STONEPLATE.get();
                case KHARZUL -> ModItems.KHARZUL_HIDE.get();
                default -> ModItems.ASHFANG_SCALE.get();
            };
        }
    }

    public ShedPileBlock(VoxelShape shape, BlockBehaviour.Properties properties) {
        super(Kind.SHED, shape, properties);
        // The superclass constructor registered a default with LEFT only. The definition here also
        // contains LEAVINGS, so the default is set again with ASHFANG.
        registerDefaultState(stateDefinition.any().setValue(LEFT, 3).setValue(LEAVINGS, Leavings.ASHFANG));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The superclass call adds LEFT, which take reads with getValue. Skipping it would leave
        // the state without that property.
        super.createBlockStateDefinition(builder);
        builder.add(LEAVINGS);
    }

    @Override
    protected List<ItemStack> drops(BlockState state, RandomSource rng) {
        List<ItemStack> out = new ArrayList<>();
        // nextInt(10) below 6 is a 6-in-10 chance of one material item; otherwise the pile gives
        // 1–2 bones.
        if (rng.nextInt(10) < 6) {
            out.add(new ItemStack(state.getValue(LEAVINGS).material()));
        } else {
            out.add(new ItemStack(Items.BONE, 1 + rng.nextInt(2)));
        }
        return out;
    }
}

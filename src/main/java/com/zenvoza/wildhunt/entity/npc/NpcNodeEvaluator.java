package com.zenvoza.wildhunt.entity.npc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Walk evaluator for guild NPCs: nodes standing on stairs, fences, walls or fence gates
 * are blocked, and for guild NPCs so is every node above their home height. The mob's
 * own position is never blocked by these rules.
 */
public class NpcNodeEvaluator extends WalkNodeEvaluator {

    @Override
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        PathType type = super.getPathTypeOfMob(context, x, y, z, mob);
        // The mob's own cell is exempt so a mob already on stairs or above home can still path
        // away.
        if (type == PathType.BLOCKED || mob.blockPosition().equals(new BlockPos(x, y, z))) return type;
        // Any node above home height is blocked.
        if (mob instanceof GuildNpcEntity gm && y > gm.home().getY()) return PathType.BLOCKED;
        // This is the block the mob would stand on at this node.
        BlockState floor = context.getBlockState(new BlockPos(x, y - 1, z));
        return floor.getBlock() instanceof StairBlock || floor.getBlock() instanceof FenceBlock
                || floor.getBlock() instanceof WallBlock || floor.getBlock() instanceof FenceGateBlock
                ? PathType.BLOCKED : type;
    }
}

// Stand-in for Minecraft 1.21.1: NodeEvaluator: classifies cells for a mob and lists the nodes reachable from a node.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.world.entity.Mob;

public abstract class NodeEvaluator {
    protected PathfindingContext context;
    protected Mob mob;
    protected int entityWidth, entityHeight, entityDepth;
    protected boolean canPassDoors = true;
    protected boolean canOpenDoors;
    protected boolean canFloat;
    protected boolean canWalkOverFences;

    public void prepare(PathfindingContext context, Mob mob) {
        this.context = context;
        this.mob = mob;
        this.entityWidth = (int) Math.floor(mob.getBbWidth() + 1.0F);
        this.entityHeight = (int) Math.floor(mob.getBbHeight() + 1.0F);
        this.entityDepth = entityWidth;
    }

    public void done() {
        context = null;
        mob = null;
    }

    public abstract Node getStart();

    /**
     * Minecraft's version fills a given Node array and returns how many it wrote, where this stub
     * returns a list.
     */
    public abstract List<Node> getNeighbors(Node node);

    public abstract PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob);

    public abstract PathType getPathType(PathfindingContext context, int x, int y, int z);

    public void setCanPassDoors(boolean canPassDoors) { this.canPassDoors = canPassDoors; }

    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }

    public void setCanWalkOverFences(boolean canWalkOverFences) { this.canWalkOverFences = canWalkOverFences; }

    public boolean canFloat() { return canFloat; }
}

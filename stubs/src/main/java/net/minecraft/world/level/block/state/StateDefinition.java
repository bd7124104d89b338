// Stand-in for Minecraft 1.21.1: StateDefinition.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
    public static class Builder<O, S> {}
}

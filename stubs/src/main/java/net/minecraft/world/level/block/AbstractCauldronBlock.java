// Stand-in for Minecraft 1.21.1: the common base of the empty and filled cauldrons.
package net.minecraft.world.level.block;

public abstract class AbstractCauldronBlock extends Block {
    protected AbstractCauldronBlock(Properties properties) {
        super(properties);
    }
}

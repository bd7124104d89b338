// Stand-in for Minecraft 1.21.1: whether a tooltip is built in the normal or the advanced (F3+H) form.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}

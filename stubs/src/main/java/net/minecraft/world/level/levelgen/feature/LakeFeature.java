// Stand-in for Minecraft 1.21.1: LakeFeature.
package net.minecraft.world.level.levelgen.feature;

public class LakeFeature {
}

// Stand-in for Minecraft 1.21.1: PoseStack.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}

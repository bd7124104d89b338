// Stand-in for Minecraft 1.21.1: GsonHelper.
package net.minecraft.util;

public class GsonHelper {
}

// Stand-in for Minecraft 1.21.1: Mth.
package net.minecraft.util;

public class Mth {
}

// Stand-in for Minecraft 1.21.1: Axis.
package com.mojang.math;

public interface Axis {
}

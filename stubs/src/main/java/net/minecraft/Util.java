// Stand-in for Minecraft 1.21.1: Util.
package net.minecraft;

public class Util {
}

// Stand-in for Minecraft 1.21.1: Options.
package net.minecraft.client;

public class Options {
}

// Stand-in for Minecraft 1.21.1: Commands.
package net.minecraft.commands;

public class Commands {
}

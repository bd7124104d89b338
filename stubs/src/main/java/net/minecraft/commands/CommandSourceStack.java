// Stand-in for Minecraft 1.21.1: CommandSourceStack.
package net.minecraft.commands;

public class CommandSourceStack {
}

// Stand-in for Minecraft 1.21.1: Style.
package net.minecraft.network.chat;

public class Style {
}

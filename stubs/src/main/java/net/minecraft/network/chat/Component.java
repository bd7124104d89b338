// Stand-in for Minecraft 1.21.1: Component.
package net.minecraft.network.chat;

public interface Component {
}

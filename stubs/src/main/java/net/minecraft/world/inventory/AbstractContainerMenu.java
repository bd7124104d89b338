// Stand-in for Minecraft 1.21.1: a menu a player has open; the host copies no menu to the client, so sending one does nothing.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public void sendAllDataToRemote() {}
}

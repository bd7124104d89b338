// Stand-in for Minecraft 1.21.1: a menu a player has open; the host sets the synchronizer that copies it to the client.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    private Runnable synchronizer;

    public void setSynchronizer(Runnable synchronizer) {
        this.synchronizer = synchronizer;
    }

    public void sendAllDataToRemote() {
        if (synchronizer != null) synchronizer.run();
    }
}

// Stand-in for Minecraft 1.21.1: PlayerRideableJumping: a mount the rider can make leap with the jump key.
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
    void onPlayerJump(int jumpPower);

    boolean canJump();

    void handleStartJump(int jumpPower);

    void handleStopJump();

    default int getJumpCooldown() { return 0; }
}

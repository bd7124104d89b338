// Stand-in for Minecraft 1.21.1: ServerBossEvent.
package net.minecraft.server.level;

public class ServerBossEvent extends net.minecraft.world.BossEvent {
}

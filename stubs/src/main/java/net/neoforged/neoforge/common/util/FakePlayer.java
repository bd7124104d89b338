// Stand-in for NeoForge 21.1: FakePlayer.
package net.neoforged.neoforge.common.util;

public class FakePlayer extends net.minecraft.server.level.ServerPlayer {
}

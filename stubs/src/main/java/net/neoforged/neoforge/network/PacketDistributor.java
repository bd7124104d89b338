// Stand-in for NeoForge 21.1: PacketDistributor.
package net.neoforged.neoforge.network;

public final class PacketDistributor {
}

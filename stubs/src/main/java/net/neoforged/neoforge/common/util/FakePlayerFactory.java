// Stand-in for NeoForge 21.1: FakePlayerFactory.
package net.neoforged.neoforge.common.util;

public final class FakePlayerFactory {
}

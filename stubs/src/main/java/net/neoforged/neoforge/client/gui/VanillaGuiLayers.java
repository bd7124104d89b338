// Stand-in for NeoForge 21.1: VanillaGuiLayers.
package net.neoforged.neoforge.client.gui;

public final class VanillaGuiLayers {
}

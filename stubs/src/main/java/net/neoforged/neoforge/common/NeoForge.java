// Stand-in for NeoForge 21.1: NeoForge.
package net.neoforged.neoforge.common;

public class NeoForge {
}

// Stand-in for NeoForge 21.1: ModConfigSpec.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
}

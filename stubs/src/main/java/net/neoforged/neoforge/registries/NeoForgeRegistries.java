// Stand-in for NeoForge 21.1: NeoForgeRegistries.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
}

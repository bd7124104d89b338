// Stand-in for FML (NeoForge 21.1): ModContainer.
package net.neoforged.fml;

public class ModContainer {
}

// Stand-in for NeoForge 21.1: Tags.
package net.neoforged.neoforge.common;

public class Tags {
}

// Stand-in for Minecraft 1.21.1: Language.
package net.minecraft.locale;

public abstract class Language {
}

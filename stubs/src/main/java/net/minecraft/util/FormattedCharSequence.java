// Stand-in for Minecraft 1.21.1: FormattedCharSequence.
package net.minecraft.util;

public interface FormattedCharSequence {
}

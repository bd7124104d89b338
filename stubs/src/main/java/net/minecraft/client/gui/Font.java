// Stand-in for Minecraft 1.21.1: Font, a fixed-advance font (every character 6 px wide, lines 9 px high) with width, trimming and word wrap.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    static String text(FormattedCharSequence seq) {
        StringBuilder out = new StringBuilder();
        seq.accept((position, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    private static FormattedCharSequence line(String text) {
        // Every line built here carries Style.EMPTY, so colours and styles of the wrapped
        // component are lost in this stub, whereas vanilla's split keeps each run's own style.
        return FormattedCharSequence.forward(text, Style.EMPTY);
    }

    // Formatting codes (section sign + one character) take no width.
    static String strip(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    /**
     * Widths here are code points times 6, unlike vanilla, where each glyph has its own advance,
     * so an 'i' is narrower than a 'W' and bold text adds a pixel per character.
     */
    public int width(String text) {
        String s = strip(text);
        return s.codePointCount(0, s.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text(text));
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        StringBuilder out = new StringBuilder();
        int used = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int n = Character.charCount(cp);
            if (cp == '\u00a7' && i + 1 < text.length()) {
                out.append(text, i, i + 2);
                i += 2;
                continue;
            }
            if (used + ADVANCE > maxWidth) break;
            used += ADVANCE;
            out.append(text, i, i + n);
            i += n;
        }
        return out.toString();
    }

    // Greedy word wrap: words move to the next line when they do not fit; a word wider than the line is cut.
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) lines.add(line(line.toString()));
                line.setLength(0);
                String rest = word;
                while (width(rest) > maxWidth) {
                    String head = plainSubstrByWidth(rest, maxWidth);
                    if (head.isEmpty()) head = rest.substring(0, Character.charCount(rest.codePointAt(0)));
                    lines.add(line(head));
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(line(line.toString()));
        }
        return lines;
    }

    // World-space text: nothing is drawn; returns the x after the text like the real call.
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + width(text) + (shadow ? 1 : 0);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return drawInBatch(text.getString(), x, y, color, shadow, pose, buffers, mode, backgroundColor, packedLight);
    }
}

// Stand-in for Minecraft 1.21.1: MutableComponent, the concrete text component (literal or translatable) with a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent ofLiteral(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent ofTranslation(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    String literalText() { return text; }
    String translationKey() { return key; }
    Object[] translationArgs() { return args; }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    public MutableComponent withStyle(Style s) {
        return setStyle(s.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting f) {
        return setStyle(style.applyFormat(f));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return setStyle(s);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args == null ? null : args.clone());
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    // Own text split into pieces: strings and argument objects, in order. A bad format renders the key.
    private List<Object> ownParts() {
        if (key == null) return List.of(text);
        String fmt = Language.getInstance().getOrDefault(key);
        List<Object> out = new ArrayList<>();
        Matcher m = FORMAT.matcher(fmt);
        int last = 0, next = 0;
        try {
            while (m.find()) {
                if (m.start() > last) out.add(fmt.substring(last, m.start()));
                String conv = m.group(2);
                if ("%".equals(conv) && m.group(1) == null) out.add("%");
                else if ("s".equals(conv)) {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    if (index < 0 || index >= args.length) throw new IllegalArgumentException("missing argument " + index);
                    out.add(args[index]);
                } else {
                    throw new IllegalArgumentException("unsupported format '" + m.group() + "'");
                }
                last = m.end();
            }
        } catch (IllegalArgumentException e) {
            // On a bad format this renders the key, while Minecraft renders the resolved format
            // string unchanged.
            return List.of(key);
        }
        if (last < fmt.length()) out.add(fmt.substring(last));
        return out;
    }

    // Visits every text piece with its effective style (parent styles filling unset properties).
    void visit(Style parent, BiConsumer<String, Style> out) {
        Style own = style.applyTo(parent);
        for (Object part : ownParts()) {
            if (part instanceof MutableComponent c) c.visit(own, out);
            else if (part instanceof Component c) out.accept(c.getString(), c.getStyle().applyTo(own));
            else out.accept(String.valueOf(part), own);
        }
        for (Component s : siblings) {
            if (s instanceof MutableComponent c) c.visit(own, out);
            else out.accept(s.getString(), s.getStyle().applyTo(own));
        }
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        visit(Style.EMPTY, (s, st) -> sb.append(s));
        return sb.toString();
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit(Style.EMPTY, (s, st) -> parts.add(FormattedCharSequence.forward(s, st)));
        return FormattedCharSequence.composite(parts);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        String own = key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return own + (style.equals(Style.EMPTY) ? "" : ", " + style) + (siblings.isEmpty() ? "" : ", siblings=" + siblings);
    }
}

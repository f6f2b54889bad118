// Stand-in for Minecraft's MutableComponent: the component whose style and siblings can be changed.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps contents, a style and a list of siblings; each setter returns this, so calls chain, and
 * getString renders the contents, translating keys through Language, and then appends every
 * sibling's text.
 */
public class MutableComponent implements Component {
    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Contents contents) {
        this.contents = Objects.requireNonNull(contents, "contents");
    }

    @Override
    public Contents getContents() {
        return contents;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = Objects.requireNonNull(style, "style");
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling, "sibling"));
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    /** Lays the given style over the current one: what it sets wins, the rest is kept. */
    public MutableComponent withStyle(Style style) {
        this.style = style.applyTo(this.style);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.style = style;
        for (Component sibling : siblings) {
            copy.siblings.add(sibling.copy());
        }
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        switch (contents) {
            case LiteralContents literal -> out.append(literal.text());
            case TranslatableContents translatable -> {
                Language language = Language.getInstance();
                String key = translatable.key();
                out.append(language.has(key) ? fill(language.getOrDefault(key), translatable.args()) : key);
            }
        }
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** Fills %s (next argument) and %N$s (argument N); %% is a percent sign; a placeholder with no argument stays as written. */
    private static String fill(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length()) {
                if (pattern.charAt(i + 1) == '%') {
                    out.append('%');
                    i += 2;
                    continue;
                }
                if (pattern.charAt(i + 1) == 's') {
                    out.append(argText(args, next++, "%s"));
                    i += 2;
                    continue;
                }
                int end = i + 1;
                while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                    end++;
                }
                if (end > i + 1 && pattern.startsWith("$s", end)) {
                    int index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                    out.append(argText(args, index, pattern.substring(i, end + 2)));
                    i = end + 2;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String argText(Object[] args, int index, String placeholder) {
        // A placeholder with no matching argument stays as written here, whereas Minecraft treats
        // the translation as malformed and shows the whole translated pattern unfilled.
        if (index < 0 || index >= args.length) {
            return placeholder;
        }
        return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that && contents.equals(that.contents)
                && style.equals(that.style) && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        return "MutableComponent{" + contents + ", " + style + ", siblings=" + siblings + "}";
    }
}

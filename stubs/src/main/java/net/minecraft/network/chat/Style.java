// Stand-in for Minecraft's Style: an immutable text colour with bold and italic flags (other formats are not kept).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.Objects;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false);

    private final Integer color;
    private final boolean bold;
    private final boolean italic;

    private Style(Integer color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    /** The RGB colour, or null when none is set. */
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    /** This style with the format's colour; a format that is not a colour leaves the colour unchanged. */
    public Style withColor(ChatFormatting format) {
        return format.isColor() ? withColor(format.getColor()) : this;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, italic);
    }

    private Style withBold(boolean bold) {
        return new Style(color, bold, italic);
    }

    private Style withItalic(boolean italic) {
        return new Style(color, bold, italic);
    }

    /** Applies a colour, BOLD or ITALIC; RESET clears the style; other formats change nothing. */
    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return withColor(format);
        }
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> this;
        };
    }

    /** This style with whatever the other one sets laid over it. */
    Style applyTo(Style under) {
        return new Style(color != null ? color : under.color, bold || under.bold, italic || under.italic);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style
                && Objects.equals(color, style.color) && bold == style.bold && italic == style.italic;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color))
                + ", bold=" + bold + ", italic=" + italic + "}";
    }
}

// Stand-in for Minecraft's StringTag: an immutable text value.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    public String getAsString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringTag tag && value.equals(tag.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /**
     * Always uses double quotes; the game uses single quotes when the text's first quote mark is a
     * double one.
     */
    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }
}

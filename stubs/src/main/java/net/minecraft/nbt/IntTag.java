// Stand-in for Minecraft's IntTag: an immutable int value.
package net.minecraft.nbt;

public final class IntTag implements Tag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public int getAsInt() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntTag tag && Integer.compare(value, tag.value) == 0;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

// Stand-in for Minecraft's DoubleTag: an immutable double value.
package net.minecraft.nbt;

public final class DoubleTag implements Tag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    public double getAsDouble() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DoubleTag tag && Double.compare(value, tag.value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}

// Stand-in for Minecraft's NumericTag: an immutable number value; its subclasses give its type and how it is written.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;

    protected NumericTag(Number value) {
        this.value = value;
    }

    public Number getAsNumber() {
        return value;
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    /** The letter that follows the number in SNBT. */
    protected abstract String suffix();

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.getClass() == getClass() && value.equals(tag.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value + suffix();
    }
}

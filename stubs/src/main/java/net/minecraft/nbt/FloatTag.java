// Stand-in for Minecraft's FloatTag: an immutable float value.
package net.minecraft.nbt;

public final class FloatTag implements Tag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    public float getAsFloat() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FloatTag tag && Float.compare(value, tag.value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}

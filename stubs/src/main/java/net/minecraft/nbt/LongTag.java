// Stand-in for Minecraft's LongTag: an immutable long value.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value);
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    protected String suffix() {
        return "L";
    }
}

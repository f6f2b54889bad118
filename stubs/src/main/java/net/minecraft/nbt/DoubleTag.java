// Stand-in for Minecraft's DoubleTag: an immutable double value.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super(value);
    }

    /**
     * Always a new tag; Minecraft reuses one shared tag for 0.0.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    protected String suffix() {
        return "d";
    }
}

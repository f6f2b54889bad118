// Stand-in for Minecraft's ByteTag: an immutable byte value.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(value);
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    protected String suffix() {
        return "b";
    }
}

// Stand-in for Minecraft's ByteArrayTag: an array of bytes, copied only by copy().
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = Objects.requireNonNull(data, "data");
    }

    public byte[] getAsByteArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArrayTag tag && Arrays.equals(data, tag.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            // Each element ends in a lowercase b here, while the game writes byte array elements
            // with an uppercase B.
            out.append(i == 0 ? "" : ",").append(data[i]).append('b');
        }
        return out.append(']').toString();
    }
}

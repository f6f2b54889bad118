// Stand-in for Minecraft's FriendlyByteBuf: a growable big-endian byte buffer with separate read and write indexes.
package net.minecraft.network;

import net.minecraft.core.BlockPos;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void put(int b) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writerIndex++] = (byte) b;
    }

    private int take() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer at " + readerIndex);
        }
        return data[readerIndex++] & 0xFF;
    }

    /** Seven bits a byte, low bits first; the top bit says another byte follows. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = take();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            put(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | take();
        }
        return value;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        long high = readInt();
        return high << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToRawLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        put(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return take() != 0;
    }

    /** The UTF-8 byte count as a var int, then the bytes. */
    public FriendlyByteBuf writeUtf(String text) {
        // No length limit is enforced here, while the game's writeUtf and readUtf refuse strings
        // longer than 32767 characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) {
            put(b);
        }
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes()) {
            throw new IllegalStateException("Bad string length " + length + " with " + readableBytes() + " bytes left");
        }
        String text = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return text;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        T[] values = type.getEnumConstants();
        int ordinal = readVarInt();
        // An out-of-range ordinal throws IllegalStateException here, while the game indexes the
        // constants directly and fails with an array index error.
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IllegalStateException("No " + type.getSimpleName() + " with ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }
}

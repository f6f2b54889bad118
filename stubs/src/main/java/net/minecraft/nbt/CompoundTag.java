// Stand-in for Minecraft's CompoundTag: a named map of tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class CompoundTag implements Tag {
    private static final int ANY_NUMBER = 99;

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Stores the tag under the key and returns the tag it replaced, or null. */
    public Tag put(String key, Tag tag) {
        return tags.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(tag, "tag"));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        put(key, DoubleTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putByteArray(String key, byte[] value) {
        put(key, new ByteArrayTag(value));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public int getInt(String key) {
        Number number = number(key);
        return number == null ? 0 : number.intValue();
    }

    public long getLong(String key) {
        Number number = number(key);
        return number == null ? 0L : number.longValue();
    }

    public double getDouble(String key) {
        Number number = number(key);
        return number == null ? 0.0 : number.doubleValue();
    }

    /** True when the key holds a number whose byte value is not zero. */
    public boolean getBoolean(String key) {
        Number number = number(key);
        return number != null && number.byteValue() != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    /** The stored compound itself (changes show in this one), or a new empty one. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public byte[] getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag tag ? tag.getAsByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    /** The stored list when it is empty or holds elements of the given type, otherwise a new empty one. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** Whether the key holds a tag of the type; type 99 accepts any number. */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == ANY_NUMBER && number(key) != null);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        // Keys print in insertion order here, while the game sorts the keys when it writes a
        // compound as text.
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.append(out.length() == 1 ? "" : ",");
            String key = entry.getKey();
            out.append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key));
            out.append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsNumber() : null;
    }
}

// Stand-in for Minecraft's ListTag: an ordered list of tags that all share one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte type = TAG_END;

    /** Adds a tag; the first one fixes the element type, and a tag of another type is refused. */
    public boolean add(Tag tag) {
        Objects.requireNonNull(tag, "tag");
        if (!items.isEmpty() && tag.getId() != type) {
            throw new UnsupportedOperationException(
                    "Trying to add tag of type " + tag.getId() + " to list of type " + type);
        }
        type = tag.getId();
        return items.add(tag);
    }

    public int size() {
        return items.size();
    }

    public Tag get(int index) {
        return items.get(index);
    }

    /** The compound at the index, or a new empty one when the index is out of range or holds another type. */
    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public byte getElementType() {
        return items.isEmpty() ? TAG_END : type;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : items) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && items.equals(list.items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            out.append(i == 0 ? "" : ",").append(items.get(i));
        }
        return out.append(']').toString();
    }
}

// Stand-in for Minecraft's EnumProperty: a property over some constants of an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    /**
     * Unlike Minecraft's, no check that serialized names are unique.
     */
    protected EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type, values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override
    public String getName(T value) {
        return value.getSerializedName();
    }
}

// Stand-in for Minecraft's StateDefinition: every combination of a block's property values, one state each.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final List<BlockState> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();

    private StateDefinition(Block block, List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        // Values are combined in the order the properties were added, while Minecraft sorts a
        // definition's properties by name, so the order in getValues and toString can differ.
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(partial);
                    more.put(property, value);
                    next.add(more);
                }
            }
            combinations = next;
        }
        for (Map<Property<?>, Comparable<?>> values : combinations) {
            BlockState state = new BlockState(block, values, this);
            states.add(state);
            byValues.put(values, state);
        }
    }

    @SuppressWarnings("unchecked")
    public S any() {
        return (S) states.get(0);
    }

    BlockState with(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(values);
    }

    public static final class Builder<O, S> {
        private final Block block;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(Block block) {
            this.block = block;
        }

        public Builder<O, S> add(Property<?>... more) {
            for (Property<?> property : more) {
                // Duplicates are caught by object identity here, while Minecraft rejects a second
                // property with the same name.
                if (properties.contains(property)) {
                    throw new IllegalArgumentException("Duplicate property " + property + " on " + block);
                }
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create() {
            return new StateDefinition<>(block, properties);
        }
    }
}

// Stand-in for Minecraft's Holder: a registry entry that knows its value, its key and its tags.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public boolean is(TagKey<T> tag) {
                return false;
            }
        };
    }

    /** The registry's own holder of an entry. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return registry.tagged(tag).contains(value);
        }

        public Set<TagKey<T>> tags() {
            return registry.tagsOf(value);
        }
    }
}

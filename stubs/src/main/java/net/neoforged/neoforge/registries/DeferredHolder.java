// Stand-in for NeoForge's DeferredHolder: a registry entry that exists before its value; get() throws until bound.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    @Nullable
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registry, id));
    }

    /**
     * The holder has only what bind was given, unlike NeoForge's, which looks its key up in the
     * registry when first read and is bound once registration has run.
     */
    void bind(T bound) {
        this.value = bound;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    public boolean isBound() {
        return value != null;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Registry<R> registry = BuiltInRegistries.registry(tag.registry());
        return registry.tagged(tag).contains(get());
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}

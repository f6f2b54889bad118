// Stand-in for Minecraft's Registry: entries by id, numeric id and insertion order, with tags read from data.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();
    // Called for every entry as it is added, e.g. to map blocks to their items.
    private final List<Function<T, Void>> hooks = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // There is no frozen check, unlike the game, which refuses registration once registries
        // are frozen. The hooks run below are this stub's own.
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        }
        registry.byId.put(id, value);
        registry.holders.put(value, new Holder.Reference<>(registry, ResourceKey.create(registry.key, id), value));
        registry.byNumber.add(value);
        registry.hooks.forEach(hook -> hook.apply(value));
        return value;
    }

    public void onRegister(Function<T, Void> hook) {
        hooks.add(hook);
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The id of an entry; defaulted registries answer their default id for a stranger. */
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = holders.get(value);
        return holder != null ? holder.key().location() : defaultKey;
    }

    @Nullable
    public T get(@Nullable ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public int getId(T value) {
        // indexOf matches by equals, unlike the game, which looks up numeric ids by identity.
        int id = byNumber.indexOf(value);
        return id < 0 && defaultKey != null ? byNumber.indexOf(byId.get(defaultKey)) : id;
    }

    @Nullable
    public T byId(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : get(defaultKey);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = holders.get(value);
        // An unregistered value throws here, unlike the game, where wrapAsHolder gives a direct
        // holder for it.
        if (holder == null) {
            throw new IllegalStateException("Unregistered entry in " + key.location() + ": " + value);
        }
        return holder;
    }

    public Set<T> tagged(TagKey<T> tag) {
        return tags.getOrDefault(tag, Set.of());
    }

    Set<TagKey<T>> tagsOf(T value) {
        Set<TagKey<T>> found = new HashSet<>();
        tags.forEach((tag, members) -> {
            if (members.contains(value)) {
                found.add(tag);
            }
        });
        return found;
    }

    public void bindTags(Map<TagKey<T>, Set<T>> loaded) {
        tags.clear();
        loaded.forEach((tag, members) -> {
            Set<T> set = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
            set.addAll(members);
            tags.put(tag, set);
        });
    }

    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> byId.containsKey(id)
                ? DataResult.success(byId.get(id))
                : DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id), this::getKey);
    }

    public int size() {
        return byNumber.size();
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(byNumber).iterator();
    }
}

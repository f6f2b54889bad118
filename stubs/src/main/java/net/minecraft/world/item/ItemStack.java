// Stand-in for Minecraft's ItemStack: an item, a count and its damage, the one component the stand-in keeps.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.<ItemStack>mapCodec(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount)
    ).apply(instance, ItemStack::new)).codec().validate(stack -> stack.isEmpty()
            ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(stack));
    /** Like CODEC, but an empty object stands for the empty stack. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public DataResult<ItemStack> parse(com.google.gson.JsonElement json) {
            return json.isJsonObject() && json.getAsJsonObject().isEmpty() ? DataResult.success(EMPTY) : CODEC.parse(json);
        }

        @Override
        public DataResult<com.google.gson.JsonElement> encodeStart(ItemStack value) {
            return value.isEmpty() ? DataResult.success(new com.google.gson.JsonObject()) : CODEC.encodeStart(value);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.getCount());
                if (!stack.isEmpty()) {
                    // Writes the item's id as text and then only the damage, where the game writes
                    // the registry holder and a full component patch.
                    buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                    buf.writeVarInt(stack.getDamageValue());
                }
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) {
                    return EMPTY;
                }
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())), count);
                stack.setDamageValue(buf.readVarInt());
                return stack;
            });
    /**
     * The game's STREAM_CODEC refuses empty stacks; this one is the optional codec and lets them
     * through.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    @Nullable
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int more) {
        setCount(count + more);
    }

    public void shrink(int less) {
        setCount(count - less);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty() || newCount <= 0) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.damage = damage;
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && item.builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.clamp(damage, 0, Math.max(0, getMaxDamage()));
    }

    /** Wears the stack; once worn through it loses one item and reports the broken item. */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable ServerPlayer player, Consumer<Item> onBreak) {
        // The level and player are ignored, so a creative player still wears the stack and no
        // enchantment cuts the wear; the game checks both.
        if (!isDamageableItem() || amount <= 0) {
            return;
        }
        int worn = damage + amount;
        setDamageValue(worn);
        if (worn >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        }
    }

    /** Ticks this stack burns in a furnace. */
    public int getBurnTime(@Nullable RecipeType<?> type) {
        return isEmpty() ? 0 : Items.burnTime(item);
    }

    public boolean hasCraftingRemainingItem() {
        return getItem().getCraftingRemainingItem() != null;
    }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = getItem().getCraftingRemainingItem();
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId();
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.isEmpty() && b.isEmpty() || a.getItem() == b.getItem() && a.damage == b.damage;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (damage > 0) {
            // Damage goes in a top-level damage field; the game keeps it under components as
            // minecraft:damage.
            tag.putInt("damage", damage);
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), tag.getInt("count"));
        stack.setDamageValue(tag.getInt("damage"));
        return stack.isEmpty() ? EMPTY : stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}

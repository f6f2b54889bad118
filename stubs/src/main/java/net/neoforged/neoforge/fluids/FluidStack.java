// Stand-in for NeoForge's FluidStack: an amount of one fluid, in millibuckets.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.<FluidStack>mapCodec(instance -> instance.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            ExtraCodecs.POSITIVE_INT.fieldOf("amount").forGetter(FluidStack::getAmount)
    ).apply(instance, FluidStack::new)).codec().validate(stack -> stack.isEmpty()
            ? DataResult.error(() -> "FluidStack must not be empty") : DataResult.success(stack));
    /**
     * Same as CODEC, so an empty stack fails both ways, unlike NeoForge, whose optional codec
     * writes an empty stack as an empty object and reads that back as EMPTY.
     */
    public static final Codec<FluidStack> OPTIONAL_CODEC = CODEC;

    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeVarInt(stack.getAmount());
                if (!stack.isEmpty()) {
                    buf.writeUtf(BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString());
                }
            },
            buf -> {
                int amount = buf.readVarInt();
                return amount <= 0 ? EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(ResourceLocation.parse(buf.readUtf())), amount);
            });
    /**
     * Accepts empty stacks too, where NeoForge's non-optional stream codec rejects them; neither
     * codec here carries data components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this == EMPTY) {
            throw new IllegalStateException("Can't modify the empty stack");
        }
        this.amount = amount;
    }

    public void grow(int more) {
        setAmount(amount + more);
    }

    public void shrink(int less) {
        setAmount(amount - less);
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && fluid.builtInRegistryHolder().is(tag);
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public FluidStack copyWithAmount(int newAmount) {
        return isEmpty() || newAmount <= 0 ? EMPTY : new FluidStack(fluid, newAmount);
    }

    public Component getHoverName() {
        return getFluid().getFluidType().getDescription();
    }

    /** The stand-in's fluid stacks carry no components, so the same fluid is enough. */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        return a.getFluid() == b.getFluid();
    }

    /**
     * An empty stack is written as the empty fluid with amount 0, where NeoForge throws rather
     * than save an empty stack.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.FLUID.getKey(getFluid()).toString());
        tag.putInt("amount", getAmount());
        return tag;
    }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.FLUID.containsKey(id) || tag.getInt("amount") <= 0) {
            return EMPTY;
        }
        return new FluidStack(BuiltInRegistries.FLUID.get(id), tag.getInt("amount"));
    }

    @Override
    public String toString() {
        return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid());
    }
}

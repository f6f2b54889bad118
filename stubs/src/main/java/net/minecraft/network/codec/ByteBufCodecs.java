// Stand-in for Minecraft's ByteBufCodecs: stream codecs for primitives, lists and optionals.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Ready-made codecs for primitive values over FriendlyByteBuf, plus list and optional codecs that
 * build on a codec for one element.
 */
public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<FriendlyByteBuf, Integer> INT = StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
    StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<FriendlyByteBuf, Double> DOUBLE = StreamCodec.of(FriendlyByteBuf::writeDouble, FriendlyByteBuf::readDouble);
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);

    /** The size as a var int, then each element. */
    static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((buf, values) -> {
            buf.writeVarInt(values.size());
            for (V value : values) {
                element.encode(buf, value);
            }
        }, buf -> {
            int size = buf.readVarInt();
            if (size < 0) {
                throw new IllegalStateException("Negative list size " + size);
            }
            List<V> values = new ArrayList<>(Math.min(size, buf.readableBytes()));
            for (int i = 0; i < size; i++) {
                values.add(element.decode(buf));
            }
            return values;
        });
    }

    /** A boolean for presence, then the value if present. */
    static <B extends FriendlyByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }
}

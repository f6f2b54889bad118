// Stand-in for DataFixerUpper's MapCodec: reads fields from, and writes fields into, a Gson JsonObject.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /**
     * Works on Gson objects only, where the library's MapCodec decodes and encodes through any
     * DynamicOps and MapLike, so one codec serves several formats.
     */
    public abstract DataResult<A> decode(JsonObject input);

    public abstract DataResult<JsonObject> encode(A value, JsonObject into);

    /** The object form: parsing needs a JSON object and encoding makes a new one. */
    public Codec<A> codec() {
        MapCodec<A> fields = this;
        return new Codec<>() {
            @Override
            public DataResult<A> parse(JsonElement json) {
                return json instanceof JsonObject object ? fields.decode(object) : DataResult.error(() -> "Not a JSON object: " + json);
            }

            @Override
            public DataResult<JsonElement> encodeStart(A value) {
                return fields.encode(value, new JsonObject()).map(object -> object);
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends DataResult<A>> from) {
        MapCodec<A> base = this;
        return new MapCodec<>() {
            @Override
            public DataResult<S> decode(JsonObject input) {
                return base.decode(input).flatMap(to);
            }

            @Override
            public DataResult<JsonObject> encode(S value, JsonObject into) {
                return from.apply(value).flatMap(a -> base.encode(a, into));
            }
        };
    }

    public MapCodec<A> validate(Function<? super A, ? extends DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** A codec of no fields that always gives a fresh value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                return DataResult.success(value.get());
            }

            @Override
            public DataResult<JsonObject> encode(A unused, JsonObject into) {
                return DataResult.success(into);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}

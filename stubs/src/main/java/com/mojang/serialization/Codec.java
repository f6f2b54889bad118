// Stand-in for DataFixerUpper's Codec: a JSON-only codec over Gson.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    DataResult<A> parse(JsonElement json);

    DataResult<JsonElement> encodeStart(A value);

    Codec<String> STRING = of(json -> json instanceof JsonPrimitive p && p.isString()
        ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + json), JsonPrimitive::new);

    /**
     * Rejects any number that isn't an exact int, such as 1.5 or 3000000000, with "Not an int";
     * DataFixerUpper's INT reads the number with Number.intValue, so 1.5 gives 1 there.
     */
    Codec<Integer> INT = of(json -> {
        if (json instanceof JsonPrimitive p && p.isNumber()) {
            try {
                return DataResult.success(p.getAsBigDecimal().intValueExact());
            } catch (ArithmeticException e) {
                return DataResult.error(() -> "Not an int: " + json);
            }
        }
        return DataResult.error(() -> "Not a number: " + json);
    }, JsonPrimitive::new);

    Codec<Boolean> BOOL = of(json -> json instanceof JsonPrimitive p && p.isBoolean()
        ? DataResult.success(p.getAsBoolean()) : DataResult.error(() -> "Not a boolean: " + json), JsonPrimitive::new);

    Codec<Double> DOUBLE = of(json -> json instanceof JsonPrimitive p && p.isNumber()
        ? DataResult.success(p.getAsDouble()) : DataResult.error(() -> "Not a number: " + json), JsonPrimitive::new);

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(v -> v >= min && v <= max
            ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max
            ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public DataResult<List<A>> parse(JsonElement json) {
                if (!(json instanceof JsonArray array)) {
                    return DataResult.error(() -> "Not a JSON array: " + json);
                }
                List<A> values = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (JsonElement item : array) {
                    DataResult<A> value = element.parse(item);
                    value.result().ifPresent(values::add);
                    value.error().ifPresent(e -> errors.add(e.message()));
                }
                // Any bad element turns the whole list into an error carrying only the joined
                // messages, with no partial list; DataFixerUpper's list codec also keeps the
                // elements that did parse as a partial result.
                return errors.isEmpty() ? DataResult.success(List.copyOf(values)) : DataResult.error(() -> String.join("; ", errors));
            }

            @Override
            public DataResult<JsonElement> encodeStart(List<A> values) {
                JsonArray array = new JsonArray();
                List<String> errors = new ArrayList<>();
                for (A value : values) {
                    DataResult<JsonElement> item = element.encodeStart(value);
                    item.result().ifPresent(array::add);
                    item.error().ifPresent(e -> errors.add(e.message()));
                }
                return errors.isEmpty() ? DataResult.success(array) : DataResult.error(() -> String.join("; ", errors));
            }
        };
    }

    default Codec<List<A>> listOf(int min, int max) {
        return listOf().validate(list -> list.size() < min || list.size() > max
            ? DataResult.error(() -> "List is too " + (list.size() < min ? "short" : "long") + ": " + list.size()
                + ", expected range [" + min + "-" + max + "]")
            : DataResult.success(list));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> field = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject input) {
                JsonElement json = input.get(name);
                return json == null || json.isJsonNull() ? DataResult.error(() -> "No key " + name + " in " + input) : field.parse(json);
            }

            @Override
            public DataResult<JsonObject> encode(A value, JsonObject into) {
                return field.encodeStart(value).map(json -> {
                    into.add(name, json);
                    return into;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> field = this;
        return new MapCodec<>() {
            @Override
            public DataResult<Optional<A>> decode(JsonObject input) {
                JsonElement json = input.get(name);
                return json == null || json.isJsonNull() ? DataResult.success(Optional.empty()) : field.parse(json).map(Optional::of);
            }

            @Override
            public DataResult<JsonObject> encode(Optional<A> value, JsonObject into) {
                return value.isEmpty() ? DataResult.success(into) : field.fieldOf(name).encode(value.get(), into);
            }
        };
    }

    /** A missing field gives the default, and the default is left out when encoding. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
            v -> Objects.equals(v, defaultValue) ? Optional.empty() : Optional.of(v));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends DataResult<A>> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public DataResult<S> parse(JsonElement json) {
                return base.parse(json).flatMap(to);
            }

            @Override
            public DataResult<JsonElement> encodeStart(S value) {
                return from.apply(value).flatMap(base::encodeStart);
            }
        };
    }

    default Codec<A> validate(Function<? super A, ? extends DataResult<A>> check) {
        return flatXmap(check, check);
    }

    private static <A> Codec<A> of(Function<JsonElement, DataResult<A>> parse, Function<A, JsonElement> write) {
        return new Codec<>() {
            @Override
            public DataResult<A> parse(JsonElement json) {
                return parse.apply(json);
            }

            @Override
            public DataResult<JsonElement> encodeStart(A value) {
                return DataResult.success(write.apply(value));
            }
        };
    }
}

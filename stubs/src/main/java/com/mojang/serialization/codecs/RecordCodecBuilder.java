// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a MapCodec for a record from its fields' codecs and getters.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function10;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of record O: its value of type F, read with the getter and stored with the codec. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    // The builder takes Instance<?> rather than Instance<O>: javac would settle O as Object before reading the
    // lambda when the call is chained (mapCodec(...).flatXmap(...)), so O is taken from the lambda's result.
    public static <O> MapCodec<O> mapCodec(Function<Instance<?>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static <O> Codec<O> create(Function<Instance<?>, ? extends MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    /** Decodes every field and reports all their errors at once, or builds the record from the values. */
    private static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new MapCodec<>() {
            @Override
            public DataResult<O> decode(JsonObject input) {
                Object[] values = new Object[fields.size()];
                List<String> errors = new ArrayList<>();
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> field = fields.get(i).codec.decode(input);
                    values[i] = field.result().orElse(null);
                    field.error().ifPresent(e -> errors.add(e.message()));
                }
                // On any failure only the joined messages come back and the constructor never
                // runs; the library's error can also carry a partial record built from the fields'
                // partial values.
                return errors.isEmpty() ? DataResult.success(constructor.apply(values)) : DataResult.error(() -> String.join("; ", errors));
            }

            @Override
            public DataResult<JsonObject> encode(O value, JsonObject into) {
                List<String> errors = new ArrayList<>();
                for (RecordCodecBuilder<O, ?> field : fields) {
                    field.encodeField(value, into).error().ifPresent(e -> errors.add(e.message()));
                }
                return errors.isEmpty() ? DataResult.success(into) : DataResult.error(() -> String.join("; ", errors));
            }
        };
    }

    private DataResult<JsonObject> encodeField(O value, JsonObject into) {
        return codec.encode(getter.apply(value), into);
    }

    /** Groups fields; the record type comes from the fields' getters. */
    public static final class Instance<O> {
        /**
         * Only groups of one to five and of ten fields are offered here; the library's Instance
         * groups from one up to sixteen.
         */
        public <R, T1> P1<R, T1> group(RecordCodecBuilder<R, T1> f1) {
            return new P1<>(List.of(f1));
        }

        public <R, T1, T2> P2<R, T1, T2> group(RecordCodecBuilder<R, T1> f1, RecordCodecBuilder<R, T2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <R, T1, T2, T3> P3<R, T1, T2, T3> group(RecordCodecBuilder<R, T1> f1, RecordCodecBuilder<R, T2> f2,
                RecordCodecBuilder<R, T3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <R, T1, T2, T3, T4> P4<R, T1, T2, T3, T4> group(RecordCodecBuilder<R, T1> f1, RecordCodecBuilder<R, T2> f2,
                RecordCodecBuilder<R, T3> f3, RecordCodecBuilder<R, T4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <R, T1, T2, T3, T4, T5> P5<R, T1, T2, T3, T4, T5> group(RecordCodecBuilder<R, T1> f1, RecordCodecBuilder<R, T2> f2,
                RecordCodecBuilder<R, T3> f3, RecordCodecBuilder<R, T4> f4, RecordCodecBuilder<R, T5> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <R, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<R, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(
                RecordCodecBuilder<R, T1> f1, RecordCodecBuilder<R, T2> f2, RecordCodecBuilder<R, T3> f3,
                RecordCodecBuilder<R, T4> f4, RecordCodecBuilder<R, T5> f5, RecordCodecBuilder<R, T6> f6,
                RecordCodecBuilder<R, T7> f7, RecordCodecBuilder<R, T8> f8, RecordCodecBuilder<R, T9> f9,
                RecordCodecBuilder<R, T10> f10) {
            return new P10<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10));
        }
    }

    public static final class P1<O, T1> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P1(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<?> instance, Function<T1, O> constructor) {
            return build(fields, v -> constructor.apply((T1) v[0]));
        }
    }

    public static final class P2<O, T1, T2> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P2(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<?> instance, BiFunction<T1, T2, O> constructor) {
            return build(fields, v -> constructor.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P3<O, T1, T2, T3> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P3(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<?> instance, Function3<T1, T2, T3, O> constructor) {
            return build(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public static final class P4<O, T1, T2, T3, T4> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P4(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<?> instance, Function4<T1, T2, T3, T4, O> constructor) {
            return build(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P5(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<?> instance, Function5<T1, T2, T3, T4, T5, O> constructor) {
            return build(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public static final class P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P10(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<?> instance, Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> constructor) {
            return build(fields, v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4],
                (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9]));
        }
    }
}

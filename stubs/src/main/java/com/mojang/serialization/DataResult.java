// Stand-in for DataFixerUpper's DataResult: either a value or an error message, never both.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default Optional<R> result() {
        return this instanceof Success<R> s ? Optional.ofNullable(s.value()) : Optional.empty();
    }

    default Optional<Error<R>> error() {
        return this instanceof Error<R> e ? Optional.of(e) : Optional.empty();
    }

    default R getOrThrow() {
        if (this instanceof Error<R> e) {
            throw new IllegalStateException(e.message());
        }
        return ((Success<R>) this).value();
    }

    default <S> DataResult<S> map(Function<? super R, ? extends S> mapper) {
        return this instanceof Success<R> s ? success(mapper.apply(s.value())) : new Error<>(((Error<R>) this).messageSupplier());
    }

    default <S> DataResult<S> flatMap(Function<? super R, ? extends DataResult<S>> mapper) {
        return this instanceof Success<R> s ? mapper.apply(s.value()) : new Error<>(((Error<R>) this).messageSupplier());
    }

    record Success<R>(R value) implements DataResult<R> {
    }

    /**
     * Holds only a message: the library's Error also keeps an optional partial value and a
     * lifecycle, and map carries that partial value along.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message() + "]";
        }
    }
}

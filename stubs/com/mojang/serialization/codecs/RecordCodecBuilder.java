// Stand-in for DataFixerUpper's RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
	public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
		return builder.apply(new Instance<>()).codec();
	}

	private void encode(O value, JsonObject out) {
		field.encode().accept(getter.apply(value), out);
	}

	private F decode(JsonObject in) {
		return field.decode().apply(in);
	}

	public interface Function3<A, B, C, R> {
		R apply(A a, B b, C c);
	}

	public static final class Instance<O> {
		public <A, B> Product<O, A, B, Void> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
			return new Product<>(a, b, null);
		}

		public <A, B, C> Product<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
			return new Product<>(a, b, c);
		}
	}

	/**
	 * Holds two or three fields, with a null third meaning two; DataFixerUpper's builder groups up
	 * to sixteen.
	 */
	public record Product<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
		public MapCodec<O> apply(Instance<O> instance, BiFunction<A, B, O> constructor) {
			return apply(instance, (a, b, c) -> constructor.apply(a, b));
		}

		public MapCodec<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
			return new MapCodec<>((value, out) -> {
				a.encode(value, out);
				b.encode(value, out);
				if (c != null) {
					c.encode(value, out);
				}
			}, in -> constructor.apply(a.decode(in), b.decode(in), c == null ? null : c.decode(in)));
		}
	}
}

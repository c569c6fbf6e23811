// Stand-in for DataFixerUpper's MapCodec: fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

public record MapCodec<A>(BiConsumer<A, JsonObject> encode, Function<JsonObject, A> decode) {
	public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
		return new MapCodec<>((value, out) -> encode.accept(from.apply(value), out), in -> to.apply(decode.apply(in)));
	}

	/**
	 * JSON that is not an object throws here, where DataFixerUpper gives an error result.
	 */
	public Codec<A> codec() {
		return new Codec<>(value -> {
			JsonObject out = new JsonObject();
			encode.accept(value, out);
			return out;
		}, json -> decode.apply(json.getAsJsonObject()));
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return new RecordCodecBuilder<>(this, getter);
	}
}

// Stand-in for DataFixerUpper's Codec: values to Gson JSON and back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public record Codec<A>(Function<A, JsonElement> encode, Function<JsonElement, A> decode) {
	public static final Codec<Long> LONG = new Codec<>(JsonPrimitive::new, JsonElement::getAsLong);

	public Codec<List<A>> listOf() {
		return new Codec<>(list -> {
			JsonArray array = new JsonArray();
			list.forEach(value -> array.add(encode.apply(value)));
			return array;
		}, json -> {
			List<A> list = new ArrayList<>();
			json.getAsJsonArray().forEach(element -> list.add(decode.apply(element)));
			return list;
		});
	}

	public MapCodec<A> fieldOf(String name) {
		return new MapCodec<>((value, out) -> out.add(name, encode.apply(value)), in -> decode.apply(in.get(name)));
	}

	/** A missing field decodes as the fallback. */
	public MapCodec<A> optionalFieldOf(String name, A fallback) {
		// Always writes the field; DataFixerUpper leaves it out when the value equals the
		// fallback.
		return new MapCodec<>((value, out) -> out.add(name, encode.apply(value)), in -> in.has(name) ? decode.apply(in.get(name)) : fallback);
	}
}

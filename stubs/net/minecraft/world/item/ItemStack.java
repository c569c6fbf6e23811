// Stand-in for Minecraft's ItemStack: stacks here never change, so a copy is the stack itself.
package net.minecraft.world.item;

import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;

public record ItemStack(String item, int count) {
	public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);
	public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>(stack -> {
		JsonObject json = new JsonObject();
		json.addProperty("id", stack.item);
		json.addProperty("count", stack.count);
		return json;
	}, json -> new ItemStack(json.getAsJsonObject().get("id").getAsString(), json.getAsJsonObject().get("count").getAsInt()));

	public boolean isEmpty() {
		return count <= 0;
	}

	public ItemStack copy() {
		return this;
	}

	public String toString() {
		return count + " " + item;
	}
}

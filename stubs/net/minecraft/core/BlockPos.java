// Stand-in for Minecraft's BlockPos.
package net.minecraft.core;

import com.google.gson.JsonPrimitive;

import com.mojang.serialization.Codec;

public record BlockPos(int x, int y, int z) {
	/**
	 * Writes the packed long; Minecraft's BlockPos codec writes an array of three ints.
	 */
	public static final Codec<BlockPos> CODEC = new Codec<>(pos -> new JsonPrimitive(pos.asLong()), json -> of(json.getAsLong()));

	/** x and z in 26 bits, y in 12, two's complement. */
	public long asLong() {
		return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
	}

	public static BlockPos of(long packed) {
		return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
	}

	public BlockPos immutable() {
		return this;
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return new BlockPos(x + dx, y + dy, z + dz);
	}

	public BlockPos above() {
		return offset(0, 1, 0);
	}

	/** Strict. */
	public boolean closerThan(BlockPos other, double distance) {
		double dx = x - other.x, dy = y - other.y, dz = z - other.z;
		return dx * dx + dy * dy + dz * dz < distance * distance;
	}
}

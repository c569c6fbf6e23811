// Stand-in for Minecraft's Stats.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
	public static final Identifier OPEN_CHEST = new Identifier("minecraft", "open_chest");
	public static final Identifier OPEN_BARREL = new Identifier("minecraft", "open_barrel");
	public static final Identifier OPEN_SHULKER_BOX = new Identifier("minecraft", "open_shulker_box");
	/** The custom stat type: a stat is its identifier. */
	public static final Stats CUSTOM = new Stats();

	public Identifier get(Identifier stat) {
		return stat;
	}
}

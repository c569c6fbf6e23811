// Stand-in for Minecraft's Stats.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
	public static final Identifier OPEN_CHEST = Identifier.fromNamespaceAndPath("minecraft", "open_chest");
	public static final Identifier OPEN_BARREL = Identifier.fromNamespaceAndPath("minecraft", "open_barrel");
	public static final Identifier OPEN_SHULKER_BOX = Identifier.fromNamespaceAndPath("minecraft", "open_shulker_box");
	/** The custom stat type: the stat of an identifier is awarded under that identifier. */
	public static final Stats CUSTOM = new Stats();

	public Identifier get(Identifier stat) {
		return stat;
	}
}

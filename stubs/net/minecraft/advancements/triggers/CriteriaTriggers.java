// Stand-in for Minecraft's CriteriaTriggers.
package net.minecraft.advancements.triggers;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;

public final class CriteriaTriggers {
	public static final CriteriaTriggers GENERATE_LOOT = new CriteriaTriggers();

	public void trigger(ServerPlayer player, ResourceKey<?> lootTable) {
		// Only adds a text event, where Minecraft's trigger checks advancement criteria.
		player.events.add("criterion generate_loot " + lootTable.identifier());
	}
}

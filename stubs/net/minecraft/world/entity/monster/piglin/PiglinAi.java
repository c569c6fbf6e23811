// Stand-in for Minecraft's PiglinAi.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public final class PiglinAi {
	/**
	 * Only records an event, unlike the game, which angers nearby piglins.
	 */
	public static void angerNearbyPiglins(ServerLevel level, Player player, boolean onlyIfSeen) {
		player.events.add("piglins angered");
	}
}

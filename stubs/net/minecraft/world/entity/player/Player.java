// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public class Player {
	/** Awarded stats, triggered criteria and angered piglins, in order. */
	public final List<String> events = new ArrayList<>();
	public Level level;
	public BlockPos pos;
	public boolean removed;
	public float luck;
	private final UUID uuid;

	public Player(UUID uuid, Level level, BlockPos pos) {
		this.uuid = uuid;
		this.level = level;
		this.pos = pos;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Level level() {
		return level;
	}

	public BlockPos blockPosition() {
		return pos;
	}

	public boolean isRemoved() {
		return removed;
	}

	public float getLuck() {
		return luck;
	}

	/**
	 * Only records the stat as an event, unlike the game, which increments it.
	 */
	public void awardStat(Identifier stat) {
		events.add("stat " + stat);
	}
}

// Stand-in for Minecraft's RandomizableContainerBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootTable;

public class RandomizableContainerBlockEntity extends BlockEntity {
	public ResourceKey<LootTable> lootTable;
	public long lootTableSeed;
	public Component customName;
	public boolean locked;
	private final int size;
	private final Component defaultName;

	public RandomizableContainerBlockEntity(int size, Component defaultName, ResourceKey<LootTable> lootTable) {
		this.size = size;
		this.defaultName = defaultName;
		this.lootTable = lootTable;
	}

	public int getContainerSize() {
		return size;
	}

	public ResourceKey<LootTable> getLootTable() {
		return lootTable;
	}

	public long getLootTableSeed() {
		return lootTableSeed;
	}

	public Component getCustomName() {
		return customName;
	}

	public Component getDisplayName() {
		return customName != null ? customName : defaultName;
	}

	/**
	 * Checks only the locked flag; the game matches the lock against the held item.
	 */
	public boolean canOpen(Player player) {
		return !locked;
	}
}

// Stand-in for Minecraft's ShulkerBoxBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ShulkerBoxBlockEntity extends RandomizableContainerBlockEntity {
	/**
	 * Nothing here advances it; the game's ticking does.
	 */
	public AnimationStatus animationStatus = AnimationStatus.CLOSED;

	public ShulkerBoxBlockEntity(ResourceKey<LootTable> lootTable) {
		super(27, Component.translatable("container.shulkerBox"), lootTable);
	}

	public AnimationStatus getAnimationStatus() {
		return animationStatus;
	}

	public enum AnimationStatus {
		CLOSED, OPENING, OPENED, CLOSING
	}
}

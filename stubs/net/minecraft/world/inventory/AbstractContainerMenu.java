// Stand-in for Minecraft's AbstractContainerMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
	public final MenuType<?> menuType;
	public final Container container;

	/**
	 * Drops containerId, which the game's menu keeps.
	 */
	protected AbstractContainerMenu(MenuType<?> menuType, int containerId, Container container) {
		this.menuType = menuType;
		this.container = container;
	}

	public boolean stillValid(Player player) {
		return container.stillValid(player);
	}
}

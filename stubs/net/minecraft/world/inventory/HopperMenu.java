// Stand-in for Minecraft's HopperMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class HopperMenu extends AbstractContainerMenu {
	/**
	 * Ignores inventory and adds no slots.
	 */
	public HopperMenu(int containerId, Inventory inventory, Container container) {
		super(MenuType.HOPPER, containerId, container);
	}
}

// Stand-in for Minecraft's SimpleContainer.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final ItemStack[] items;

	public SimpleContainer(int size) {
		this.items = new ItemStack[size];
		Arrays.fill(items, ItemStack.EMPTY);
	}

	public int getContainerSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	/** As in the game, it reports setChanged. */
	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
		setChanged();
	}

	/**
	 * Empty here, unlike the game's SimpleContainer, which notifies its listeners.
	 */
	public void setChanged() {
	}

	public boolean stillValid(Player player) {
		return true;
	}
}

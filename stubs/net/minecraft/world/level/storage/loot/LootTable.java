// Stand-in for Minecraft's LootTable.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import java.util.Random;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public record LootTable(List<ItemStack> pool) {
	/** Each entry puts 1 to its count in a slot, both chosen by a Random of the seed. */
	public void fill(Container container, LootParams params, long seed) {
		Random random = new Random(seed);
		for (ItemStack stack : pool) {
			container.setItem(random.nextInt(container.getContainerSize()), new ItemStack(stack.item(), 1 + random.nextInt(stack.count())));
		}
	}
}

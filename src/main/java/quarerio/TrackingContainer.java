/*
 * Container that runs a callback on every change, except while load fills it. It stays valid only
 * for a player who is in the same level, is not removed, and is within 8 blocks of an anchor
 * position.
 */
package quarerio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class TrackingContainer extends SimpleContainer {
	private final ServerLevel level;
	private final BlockPos anchor;
	private final Runnable onChanged;
	private boolean tracking;

	TrackingContainer(int size, ServerLevel level, BlockPos anchor, Runnable onChanged) {
		super(size);
		this.level = level;
		this.anchor = anchor;
		this.onChanged = onChanged;
	}

	/**
	 * Turns tracking off while the slots are filled, so the initial contents do not run the
	 * callback. Missing items become EMPTY and extra items are ignored.
	 */
	void load(List<ItemStack> items) {
		this.tracking = false;
		for (int i = 0; i < this.getContainerSize(); i++) {
			this.setItem(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
		}

		this.tracking = true;
	}

	List<ItemStack> snapshot() {
		List<ItemStack> items = new ArrayList<>(this.getContainerSize());
		for (int i = 0; i < this.getContainerSize(); i++) {
			items.add(this.getItem(i).copy());
		}

		return items;
	}

	@Override
	public void setChanged() {
		super.setChanged();
		if (this.tracking) {
			this.onChanged.run();
		}
	}

	@Override
	public boolean stillValid(Player player) {
		// closerThan is a strict test on squared distance, so a player exactly 8 blocks away is
		// already out of range.
		return player.level() == this.level
			&& !player.isRemoved()
			&& player.blockPosition().closerThan(this.anchor, 8.0);
	}
}

// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
	private final Block block;
	private final Map<Property<?>, Object> values = new HashMap<>();

	public BlockState(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(Property<T> property) {
		// Null when unset, unlike the game, which throws.
		return (T) values.get(property);
	}

	/**
	 * Changes this state; the game returns another.
	 */
	public <T> BlockState setValue(Property<T> property, T value) {
		values.put(property, value);
		return this;
	}

	protected BlockState asState() {
		return this;
	}
}

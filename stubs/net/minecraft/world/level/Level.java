// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Level {
	private final ResourceKey<Level> dimension;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

	public Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	/**
	 * Also stores the block entity, even null; the game's setBlock takes flags instead.
	 */
	public void setBlock(BlockPos pos, BlockState state, BlockEntity blockEntity) {
		blocks.put(pos, state);
		blockEntities.put(pos, blockEntity);
	}

	/** Null where no block is placed. */
	public BlockState getBlockState(BlockPos pos) {
		return blocks.get(pos);
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/** Placed blocks are full cubes. */
	public boolean noCollision(AABB box) {
		return blocks.keySet().stream().noneMatch(pos -> box.intersects(new AABB(pos)));
	}
}

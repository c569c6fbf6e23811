// Stand-in for Minecraft's ChestBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
	public static final Property<Direction> FACING = new Property<>("facing");
	public static final Property<ChestType> TYPE = new Property<>("type");

	/** A quarter turn clockwise from the facing for a LEFT half, counter-clockwise for a RIGHT one. */
	public static BlockPos getConnectedBlockPos(BlockPos pos, BlockState state) {
		Direction facing = state.getValue(FACING);
		int turn = state.getValue(TYPE) == ChestType.LEFT ? 1 : -1;
		return pos.offset(-facing.stepZ * turn, 0, facing.stepX * turn);
	}

	/** Any block right above keeps the lid shut. */
	public static boolean isChestBlockedAt(Level level, BlockPos pos) {
		return level.getBlockState(pos.above()) != null;
	}
}

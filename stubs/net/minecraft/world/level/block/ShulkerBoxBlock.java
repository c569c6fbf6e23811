// Stand-in for Minecraft's ShulkerBoxBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class ShulkerBoxBlock extends Block {
	public static final Property<Direction> FACING = new Property<>("facing");
}

// Stand-in for Minecraft's BlockEntity: the data a block keeps.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}

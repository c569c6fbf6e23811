// Stand-in for Minecraft's Inventory: a player's own slots, which no menu here shows.
package net.minecraft.world.entity.player;

public class Inventory {
}

// Stand-in for Minecraft's InteractionResult: how a right-click ended.
package net.minecraft.world;

public enum InteractionResult {
	SUCCESS, PASS
}

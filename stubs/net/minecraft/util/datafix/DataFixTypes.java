// Stand-in for Minecraft's DataFixTypes: the stand-in storage upgrades no data.
package net.minecraft.util.datafix;

public enum DataFixTypes {
	SAVED_DATA_COMMAND_STORAGE
}

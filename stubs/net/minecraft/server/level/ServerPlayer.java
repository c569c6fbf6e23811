// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
	public AbstractContainerMenu containerMenu;
	public Component menuTitle;

	public ServerPlayer(UUID uuid, ServerLevel level, BlockPos pos) {
		super(uuid, level, pos);
	}

	public void openMenu(MenuProvider provider) {
		// Always id 1; Minecraft counts ids up and closes any open menu first.
		this.containerMenu = provider.createMenu(1, new Inventory(), this);
		this.menuTitle = provider.getDisplayName();
	}

	/** The host's tick closes a menu no longer valid. */
	public void tick() {
		if (containerMenu != null && !containerMenu.stillValid(this)) {
			containerMenu = null;
		}
	}
}

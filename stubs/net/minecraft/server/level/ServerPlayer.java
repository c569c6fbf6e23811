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
	private final Inventory inventory = new Inventory();
	private int containerCounter;

	public ServerPlayer(UUID uuid, ServerLevel level, BlockPos pos) {
		super(uuid, level, pos);
	}

	/** Builds the provider's menu and keeps it open. */
	public void openMenu(MenuProvider provider) {
		this.containerMenu = provider.createMenu(++containerCounter, inventory, this);
		this.menuTitle = provider.getDisplayName();
	}

	/** The host's tick: a menu that is no longer valid is closed. */
	public void tick() {
		if (containerMenu != null && !containerMenu.stillValid(this)) {
			containerMenu = null;
		}
	}
}

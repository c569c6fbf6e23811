// The game's part in a run of the mod under the launcher: a world with loot chests, two players and their right-clicks.
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

public final class Example {
	/**
	 * Loot table key that start registers with three fixed stacks; the first three chests and the
	 * tests use it.
	 */
	public static final ResourceKey<LootTable> DUNGEON = new ResourceKey<>(new Identifier("minecraft", "chests/simple_dungeon"));
	/**
	 * The single loot chest; every player in this run also stands at this position.
	 */
	private static final BlockPos CHEST = new BlockPos(0, 64, 0);

	public static void main(String[] args) throws Exception {
		// Both start calls use this one folder, so the server started at the last line opens the
		// same data storage.
		Path world = Files.createTempDirectory("world");
		ServerLevel level = start(world);
		ServerPlayer alex = new ServerPlayer(new UUID(0, 1), level, CHEST);
		ServerPlayer sam = new ServerPlayer(new UUID(0, 2), level, CHEST);
		click(alex, CHEST, "alex opens the chest");
		click(sam, CHEST, "sam opens the chest");
		// Sam's click replaced only Sam's menu, so alex.containerMenu still holds the one from
		// Alex's first open.
		Container menu = alex.containerMenu.container;
		// Scans the 27 slots of a single chest for the first non-empty one; orElseThrow ends the
		// run if the roll left every slot empty.
		int slot = IntStream.range(0, 27).filter(i -> !menu.getItem(i).isEmpty()).findFirst().orElseThrow();
		System.out.println("alex takes " + menu.getItem(slot) + " from slot " + slot);
		// Empties that slot, so the next open of the same chest shows whether the change was kept.
		menu.setItem(slot, ItemStack.EMPTY);
		click(alex, CHEST, "alex opens the chest again");
		// x=2 and x=3 are the LEFT and RIGHT halves placed by start, and x=-2 is the single chest
		// with no loot table.
		click(alex, new BlockPos(2, 64, 0), "alex opens the double chest's left half");
		click(sam, new BlockPos(3, 64, 0), "sam opens its right half");
		click(sam, new BlockPos(-2, 64, 0), "sam opens the chest with no loot table");
		// Asks for a save before the next line starts the world folder again.
		level.getDataStorage().scheduleSave();
		// A new server and a new player object that share only Alex's UUID, so what this prints
		// depends on what the first server left in the folder.
		click(new ServerPlayer(alex.getUUID(), start(world), CHEST), CHEST, "after a restart, alex opens the chest");
	}

	/** A server on the world folder, with a single, a double and a plain chest in its overworld. */
	public static ServerLevel start(Path world) {
		MinecraftServer server = new MinecraftServer(world);
		server.lootTables.put(DUNGEON, new LootTable(List.of(new ItemStack("minecraft:bread", 3), new ItemStack("minecraft:iron_ingot", 4), new ItemStack("minecraft:saddle", 1))));
		// Index i pairs types[i] with the x in the array below: i=1 gives x=2 LEFT, i=2 gives x=3
		// RIGHT, and i=3 gives x=-2, the only chest built with a null loot table.
		ChestType[] types = {ChestType.SINGLE, ChestType.LEFT, ChestType.RIGHT, ChestType.SINGLE};
		for (int i = 0; i < 4; i++) {
			// Every chest faces north and gets 27 slots and the container.chest title.
			server.overworld().setBlock(new BlockPos(new int[] {0, 2, 3, -2}[i], 64, 0), new BlockState(new ChestBlock()).setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, types[i]),
				new RandomizableContainerBlockEntity(27, Component.translatable("container.chest"), i < 3 ? DUNGEON : null));
		}

		return server.overworld();
	}

	/** A right-click as the host makes it, then the server's turn while a roll is pending. */
	private static void click(ServerPlayer player, BlockPos pos, String what) {
		ServerLevel level = (ServerLevel) player.level();
		// Cleared so the check below can tell a menu opened by this click from an earlier one.
		player.containerMenu = null;
		InteractionResult result = level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos));
		// SUCCESS with no menu yet means the open was left to a queued task; draining the server
		// queue opens the menu before the output line.
		if (result == InteractionResult.SUCCESS && player.containerMenu == null) {
			level.getServer().runTasks();
		}

		// Prints the title and only the non-empty slots, as index: stack; a click with no menu
		// prints just the result, such as PASS.
		Container menu = player.containerMenu == null ? null : player.containerMenu.container;
		System.out.println(what + ": " + result + (menu == null ? "" : ", \"" + player.menuTitle.text() + "\" "
			+ IntStream.range(0, menu.getContainerSize()).filter(i -> !menu.getItem(i).isEmpty()).mapToObj(i -> i + ": " + menu.getItem(i)).toList()));
	}
}

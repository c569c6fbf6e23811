// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.loot.LootTable;

public class MinecraftServer {
	public final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();
	private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
	private final ServerLevel overworld;

	public MinecraftServer(Path world) {
		this.overworld = new ServerLevel(this, new ResourceKey<>(new Identifier("minecraft", "overworld")), new DimensionDataStorage(world.resolve("data")));
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** The server thread's turn: runs all queued tasks, including those they queue. */
	public void runTasks() {
		for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
			task.run();
		}
	}

	/** The server is its own registry. */
	public MinecraftServer reloadableRegistries() {
		return this;
	}

	/**
	 * An unknown key gives null here; Minecraft's lookup gives the empty loot table.
	 */
	public LootTable getLootTable(ResourceKey<LootTable> key) {
		return lootTables.get(key);
	}
}
